/*
 * Reads mail-merge recipient records from the part that the current element's id attribute names,
 * switching the builder to that part while reading and restoring the previous reader afterwards.
 */
package tika.words;

final class MailMergeRecipientsHandler extends MailMergeReader {

    @Override
    protected final void readRecipientData(
            BaseDocumentBuilder builder, Odso odso) throws Exception {
        DocumentReaderBase documentReader = (DocumentReaderBase) builder;
        // A missing id attribute yields null, which is passed to pushReader as is.
        String attribute = documentReader.getNodeWriter().getAttribute("id", null);
        documentReader.pushReader(attribute);
        try {
            ElementReader2 reader = documentReader.getNodeWriter();
            // A root element outside the slot 1 namespace for the importer's flavour is ignored;
            // the finally block still pops the reader.
            if (!tika.words.internal.MessageFormatter.areEqual(
                    reader.getNamespaceURI(),
                    CompatibilityFlags.getNamespace(1, documentReader.getImporter().isTransitional()))) {
                return;
            }
            // Only recipientData children go to the base reader; every other child is skipped.
            while (reader.moveToNextChild("recipients")) {
                switch (recipientKeywords.indexOf(reader.getLocalName())) {
                    case 0:
                        super.readRecipientData(documentReader, odso);
                        continue;
                    default:
                        reader.skip();
                        continue;
                }
            }
        } finally {
            documentReader.popReader();
        }
    }

    private static final tika.words.internal.KeywordTable recipientKeywords =
            new tika.words.internal.KeywordTable("recipientData");
}
