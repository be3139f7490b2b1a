/*
 * Handles section-property children that concern headers, footers, note properties and
 * annotations, and builds header and footer stories. parseHeaderFooter finds the owning section
 * from the current composite and reads the content into a new HeaderFooter while shape mode is on.
 * It then copies the result onto that section. setCommentParser must be called before an
 * annotation child arrives, because that branch uses the stored parser.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class HeaderFooterParser extends SectionHandler {

    @Override
    protected final void parseHeaderElement(String s, XmlDocumentReaderBase z, SectionFormat ypy, boolean z1, boolean z2) throws Exception {
        switch (elementNames.indexOf(s)) {
            case 0:
            case 1:
                parseHeaderFooter(z);
                break;
            case 2:    // footnotePr
            case 3:    // endnotePr
                HeaderFooterRefReader.readReference(z, s, ypy);
                break;
            case 4:    // annotation
                commentParser.readPropertyAnnotation(ypy, z);
        }
    }

    final void setCommentParser(AnnotationDispatcher commentParser) {
        this.commentParser = commentParser;
    }

    static void parseHeaderFooter(XmlDocumentReaderBase z) throws Exception {
        // After header/footer reading has finished, the element is consumed without reading its
        // content, so the reader stays aligned with the markup.
        if (z.isHeaderFooterFinished()) {
            z.getNodeBuilder().finishElement();
            return;
        }

        Paragraph paragraph;
        Body body;
        // Inside a paragraph, the section is reached through the paragraph's parent story;
        // otherwise the current composite itself must be a Body.
        Section parentSection = (body = (paragraph = NodeUtils.cast(z.getCurrentComposite(), Paragraph.class)) != null ? (Body) paragraph.getParentStory() : (Body) z
                .getCurrentComposite()).getParentSection();
        XmlReader reader = z.getNodeBuilder();
        boolean isEmptyName = "".equals(reader.getLocalName());
        // The type attribute defaults to an empty value when absent, and whether the element's
        // local name is empty is passed along to the type parser.
        int headerFooterType = HeaderFooterTypeUtils.parseType(reader.getAttribute("type", ""), isEmptyName);

        HeaderFooter footer = new HeaderFooter(parentSection.getDocument(), headerFooterType);
        z.setShapeMode(true);
        BodyChildParser bodyReader = ReaderRegistry.getBookmarkReader();
        HeaderFooter footer1 = footer;
        XmlDocumentReaderBase z2 = z;
        BodyChildParser bodyReader1 = bodyReader;
        z2.runWithComposite(footer1);
        footer.isLinkedToPrevious(false);
        z.setShapeMode(false);

        z.copyHeaderFooter(parentSection, footer);
    }

    private static final KeywordTable elementNames = new KeywordTable(
            "",
            "",
            "footnotePr", // 2
            "endnotePr", // 3
            "annotation"
    );

    private AnnotationDispatcher commentParser;
}
