/*
 * Adapts the shared content reader for note content. Unknown elements are never claimed, pending
 * state is flushed by reading a table, and comments are delegated to the annotation dispatcher.
 * Footnotes are built by running the reader inside the new note.
 */
package com.drarorel.tika.asp.words;

final class FootnoteParser extends DocxContentReader {

    FootnoteParser(PartHandler e, RunPropertiesReader yfp,
                          WordMlParagraphParser yfu, NullFieldFilter yg,
                          SimpleFieldReader z, HyperlinkReader yg1,
                          ShapeProvider zhv) {
        super(e, yfp, yfu, yg, z, yg1, zhv);
    }

    @Override
    protected final boolean handleUnknown(String s, XmlDocumentReaderBase z, RunAttrCollection yr) {
        return false;
    }

    @Override
    protected final void flushPendingState(XmlDocumentReaderBase z) throws Exception {
        TableReader.readTable(z);
    }

    @Override
    protected final Footnote createFootnote(XmlDocumentReaderBase z, int i, int i1, RunAttrCollection yr) throws Exception {
        // The note is created from the second index and the given run attributes, then filled by
        // runWithComposite, with the note as the current container, before it is returned.
        Footnote footnote = new Footnote(z.getDocument(), i1, true, null, yr);
        BodyChildParser bodyReader = ReaderRegistry.getBookmarkReader();
        Footnote footnote1 = footnote;
        XmlDocumentReaderBase z2 = z;
        BodyChildParser bodyReader1 = bodyReader;
        z2.runWithComposite(footnote1);
        return footnote;
    }

    @Override
    protected final Comment createComment(XmlDocumentReaderBase z, RunAttrCollection yr) throws Exception {
        return AnnotationDispatcher.readComment(yr, z);
    }
}
