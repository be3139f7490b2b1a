package com.drarorel.tika.asp.words;

final class FootnoteParser extends DocxContentReader {

    FootnoteParser(PartHandler e, RunPropertiesReader yfp,
                          WordMlParagraphParser yfu, NullFieldFilter yg,
                          SimpleFieldReader z, HyperlinkReader yg1,
                          ShapeCollector2 zhv) {
        super(e, yfp, yfu, yg, z, yg1, zhv);
    }

    @Override
    protected final boolean handleUnknown(String s, Element2 z, PropertyCollection2 yr) {
        return false;
    }

    @Override
    protected final void flushPendingState(Element2 z) throws Exception {
        TableReader.readTable(z);
    }

    @Override
    protected final Footnote createFootnote(Element2 z, int i, int i1, PropertyCollection2 yr) throws Exception {
        Footnote footnote = new Footnote(z.getDocument(), i1, true, null, yr);
        BodyChildParser bodyReader = ReaderRegistry.getBookmarkReader();
        Footnote footnote1 = footnote;
        Element2 z2 = z;
        BodyChildParser bodyReader1 = bodyReader;
        z2.runWithComposite(footnote1);
        return footnote;
    }

    @Override
    protected final Comment createComment(Element2 z, PropertyCollection2 yr) throws Exception {
        return AnnotationDispatcher.readComment(yr, z);
    }
}
