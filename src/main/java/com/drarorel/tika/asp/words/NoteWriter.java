package com.drarorel.tika.asp.words;

final class NoteWriter extends NoteProperties {

    /**
     * A note type of 1 selects firstProperties, and any other value selects secondProperties.
     */
    NoteWriter(int noteType, WordMlExporter document) {
        super(noteType,
                (noteType == 1) ? document.getNoteOptions().firstProperties : document
                        .getNoteOptions().secondProperties, document);
        this.document = document;
    }

    private WordMlExporter document;

    @Override
    protected final void writeSeparator(IndexedGroupNode separator) throws Exception {
        // A missing separator writes nothing. w:type is left out when it equals "normal".
        if (separator == null)
            return;

        XmlWriter3 writer = document.getWriter();
        writer.writeStartElement(isEndnote() ? "w:endnote" : "w:footnote");
        writer.writeAttributeWithDefault("w:type", FormatValues.noteTypeName(separator.getIndex(), isEndnote()), "normal");
        separator.accept(document);
        writer.endElement();
    }

    @Override
    protected final String formatNumber(int number) {
        return FormatValues.numberText(number);
    }
}
