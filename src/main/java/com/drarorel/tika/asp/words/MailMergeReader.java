/*
 * Reads the recipients element of mail-merge settings. It pushes a reader with the element's id
 * attribute. It then checks that the element is in the main namespace, in the strict or
 * transitional form chosen by the import settings. Each recipientData child is handed to the base
 * reader, and every other child is skipped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class MailMergeReader extends MailMergeReaderBase
{
    private static final KeywordTable childNames;
    
    static {
        childNames = new KeywordTable("recipientData");
    }
    
    @Override
    protected final void readRecipientData(final XmlDocumentReaderBase currentNode, final Odso mailMergeSettings) throws Exception {
        final AbstractDocumentReader documentReader = (AbstractDocumentReader)currentNode;
        // This is null, not "", when the id attribute is absent.
        final String recordIdExpression = documentReader.getNodeBuilder().getAttribute("id", null);
        documentReader.pushReader(recordIdExpression);
        try {
            final XmlReader reader = documentReader.getNodeBuilder();
            // An element in any other namespace ends the method with nothing read; the finally
            // block still pops the pushed reader.
            if (!MessageFormatter.areEqual(reader.getNamespaceURI(), OoxmlNamespaces.lookupNamespace(1, documentReader.getImportSettings().isStrictCompliance()))) {
                return;
            }
            while (reader.moveToNextChild("recipients")) {
                switch (MailMergeReader.childNames.indexOf(reader.getLocalName())) {
                    // Index 0 is "recipientData", the only name in the table.
                    case 0: {
                        super.readRecipientData(documentReader, mailMergeSettings);
                        continue;
                    }
                    default: {
                        reader.skipElement();
                        continue;
                    }
                }
            }
        }
        finally {
            // Popping in finally keeps the pushReader call above balanced on early return and on
            // exceptions.
            documentReader.popReader();
        }
    }
}
