/*
 * Writes footnote or endnote separator nodes for the exporter, choosing the element name and the
 * presence flag from the note type.
 */
package com.drarorel.tika.asp.words;

final class NoteWriter extends NoteProperties {

    /**
     * Note type 1 (endnotes) asks whether the document has endnotes, any other type whether it
     * has footnotes.
     */
    NoteWriter(int noteType, WordMlExporter document) {
        super(noteType,
                (noteType == 1) ? document.getFileOptions().hasEndnotes : document
                        .getFileOptions().hasFootnotes, document);
        this.document = document;
    }

    private WordMlExporter document;

    @Override
    protected final void writeSeparator(IndexedGroupNode separator) throws Exception {
        if (separator == null)
            return;

        WordXmlWriter writer = document.getWriter();
        writer.writeStartElement(isEndnote() ? "w:endnote" : "w:footnote");
        // The w:type value is named from the separator's index and endnote flag, with "normal"
        // given as the default.
        writer.writeAttributeWithDefault("w:type", FormatValues.noteTypeName(separator.getIndex(), isEndnote()), "normal");
        // The exporter visits the separator's content, so that content is written inside the open
        // note element before endElement.
        separator.accept(document);
        writer.endElement();
    }

    @Override
    protected final String formatNumber(int number) {
        return FormatValues.numberText(number);
    }
}
