package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Wraps a paragraph group, or a bordered paragraph with a horizontal rule, in one div. State 0
 * means no open div and 1 means the div has just been opened. 2 means a later paragraph inside the
 * group, and 3 means its last paragraph.
 */
final class BorderedBlockTracker
{
    BorderedBlockTracker(final ExportSession context, final HtmlListWriter mInlineExporter) {
        this.state = 0;
        this.context = context;
        this.mInlineExporter = mInlineExporter;
    }
    
    final void onParagraph(final Paragraph paragraph, final ParagraphProperties2 frame, final boolean b) throws Exception {
        switch (this.state) {
            case 0: {
                // Frames with no visible border on any side, between borders included, never open
                // a group.
                if (!hasVisibleBorder(frame)) {
                    return;
                }
                final Paragraph group;
                // findGroupStart walks forward, so groupStart holds the group's last paragraph,
                // which is where endGroup closes the div. A lone paragraph opens a div only if it
                // holds a horizontal rule.
                if (paragraph != (group = findGroupStart(paragraph)) || hasHorizontalRule(paragraph)) {
                    this.groupStart = group;
                    this.state = 1;
                    // Any open list is closed before the div is opened.
                    this.mInlineExporter.closeList();
                    this.context.getHtmlBuilder().openElement("div", 0);
                    this.context.getHtmlBuilder().getCurrentComposite().setIndexValue(5);
                    // The margins combine this paragraph's space before with the last paragraph's
                    // space after.
                    this.context.getStyleWriter().writeAttributes(groupAttributes(paragraph, this.groupStart, b));
                    return;
                }
                return;
            }
            default: {
                paragraph.getOuterParentNode();
                this.groupStart.getOuterParentNode();
                // 3 once the group's last paragraph is reached
                this.state = ((paragraph == this.groupStart) ? 3 : 2);
            }
        }
    }
    
    final void endElement(final Paragraph paragraph) {
        // Only the group's last paragraph closes the div and resets the state; other paragraphs do
        // nothing here.
        if (paragraph == this.groupStart) {
            this.context.getHtmlBuilder().endElement("div");
            this.state = 0;
            this.groupStart = null;
        }
    }
    
    private static OutputSpanAttributes groupAttributes(final Paragraph paragraph, final Paragraph paragraph2, final boolean b) throws Exception {
        final ParagraphFormat paragraphFormat = paragraph.getParagraphFormat();
        final OutputSpanAttributes propertySet3;
        (propertySet3 = new OutputSpanAttributes()).setProperty("clear", "both");
        BorderRenderer.renderCollection(propertySet3, paragraphFormat.getBorders(), false, false, b);
        // Left margin is the left indent minus the border's distance from text and its minimum
        // width, then reduced by a negative first-line indent. For example, 36 - 4 - 1 - 18 = 13.
        double n = paragraphFormat.getLeftIndent() - paragraphFormat.getBorders().getRight().getDistanceFromText() - BorderRenderer.getMinimumWidth(paragraphFormat.getBorders().getRight());
        if (paragraphFormat.getIndentLeftChars() < 0.0) {
            n += paragraphFormat.getIndentLeftChars();
        }
        double n2 = paragraphFormat.getAlignment() - paragraphFormat.getBorders().getLeft().getDistanceFromText() - BorderRenderer.getMinimumWidth(paragraphFormat.getBorders().getLeft());
        // In right-to-left paragraphs the two side margins swap.
        if (paragraphFormat.getBidi()) {
            final double generalFormat = n2;
            n2 = n;
            n = generalFormat;
        }
        propertySet3.setMarginsNumeric(paragraphFormat.getSpaceBefore(), n2, paragraph2.getParagraphFormat().getSpaceAfter(), n);
        return propertySet3;
    }
    
    private static Paragraph findGroupStart(Paragraph paragraph) throws Exception {
        // Every node reached through getNextCompositeNode here must be a Paragraph, or the cast
        // fails.
        while (paragraph.isPartOfGroup()) {
            paragraph = (Paragraph)paragraph.getNextCompositeNode();
        }
        return paragraph;
    }
    
    private static boolean hasVisibleBorder(final ParagraphProperties2 set) {
        return set.getTopBorder().isVisible() || set.getLeftBorder().isVisible() || set.getBottomBorder().isVisible() || set.getRightBorder().isVisible() || set.getBetweenBorder().isVisible();
    }
    
    private static boolean hasHorizontalRule(final Paragraph paragraph) {
        final Iterator iterator = paragraph.getChildren(18, true).iterator();
        while (iterator.hasNext()) {
            final Shape shape;
            if ((shape = (Shape)iterator.next()).isHorizontalRule()) {
                return true;
            }
        }
        return false;
    }
    
    final int getState() {
        return this.state;
    }
    
    private ExportSession context;
    private HtmlListWriter mInlineExporter;
    private Paragraph groupStart;
    private int state;
}
