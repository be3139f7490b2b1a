/*
 * Decides, paragraph by paragraph, where a bordered div opens and closes around a run of
 * paragraphs. At the first bordered paragraph, process looks ahead once to find the run's last
 * member, opens the div and writes its style. For later paragraphs it only advances the state, and
 * endBlock closes the div at that last member. The state and groupEnd are the only shared fields,
 * and getState hands the state to the paragraph writers. Each paragraph has to pass through
 * process and then endBlock in document order, or the div is never closed.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Wraps a group of consecutive paragraphs that share their borders, or a bordered paragraph with
 * a horizontal rule, in one div that carries the borders. State 0 means no open div and 1 means
 * the div has just been opened (the group's first paragraph). 2 means a later paragraph inside the
 * group, and 3 means its last paragraph. The paragraph writers take the state to decide which
 * borders and paddings the paragraph itself still writes (HeadTable.computeStyle).
 */
final class BorderedBlockTracker
{
    BorderedBlockTracker(final PackageWriter context, final ListHtmlWriter listWriter) {
        this.state = 0;
        this.context = context;
        this.listWriter = listWriter;
    }

    final void process(final Paragraph paragraph, final ParagraphAttrCollection frame, final boolean preserveAwAttributes) throws Exception {
        // In states 1 to 3 the frame is ignored, because the group's members were fixed by
        // findGroupEnd when the group opened.
        if (this.state == 0) {
            // Frames with no visible border on any side, between borders included, never open
            // a group.
            if (!hasVisibleBorder(frame)) {
                return;
            }
            // findGroupEnd walks forward, so groupEnd holds the group's last paragraph, which is
            // where endBlock closes the div. A lone paragraph opens a div only if it holds a
            // horizontal rule.
            final Paragraph groupEnd = findGroupEnd(paragraph);
            // For two matching bordered paragraphs A then B, groupEnd is B. A lone paragraph
            // without a rule stays in state 0 and gets no div.
            if (paragraph != groupEnd || hasHorizontalRule(paragraph)) {
                this.groupEnd = groupEnd;
                this.state = 1;
                // Any open list is closed before the div is opened.
                this.listWriter.endListRun();
                this.context.getTreeBuilder().openElement("div", 0);
                this.context.getTreeBuilder().getCurrent().setLevel(5);
                // The margins combine this paragraph's space before with the last paragraph's
                // space after.
                this.context.getNodeExporter().writeStyle(groupStyle(paragraph, this.groupEnd, preserveAwAttributes));
            }
            return;
        }
        // 3 once the group's last paragraph is reached
        this.state = (paragraph == this.groupEnd) ? 3 : 2;
    }

    final void endBlock(final Paragraph paragraph) {
        // Only the group's last paragraph closes the div and resets the state; other paragraphs do
        // nothing here.
        if (this.groupEnd != null && paragraph == this.groupEnd) {
            this.context.getTreeBuilder().endElement("div");
            this.state = 0;
            this.groupEnd = null;
        }
    }

    final int getState() {
        return this.state;
    }

    private static StyleBlock groupStyle(final Paragraph paragraph, final Paragraph last, final boolean preserveAwAttributes) throws Exception {
        final ParagraphFormat format = paragraph.getParagraphFormat();
        final StyleBlock style = new StyleBlock();
        // clear: both keeps the div below any earlier floats. The borders come from the first
        // paragraph, and findGroupEnd admits only members with equal borders.
        style.setStringValue("clear", "both");
        BorderStyleUtils.applyCollection(style, format.getBorders(), false, false, preserveAwAttributes);
        // Left margin is the left indent minus the border's distance from text and its width,
        // then reduced by a negative first-line indent. For example, 36 - 4 - 1 - 18 = 13.
        double left = format.getLeftIndent() - format.getBorders().getLeft().getDistanceFromText() - BorderStyleUtils.effectiveWidth(format.getBorders().getLeft());
        if (format.getFirstLineIndent() < 0.0) {
            left += format.getFirstLineIndent();
        }
        // Same rule as the left side without the first-line term. For example, right indent 0,
        // distance 4 and width 1 give a margin of -5.
        double right = format.getRightIndent() - format.getBorders().getRight().getDistanceFromText() - BorderStyleUtils.effectiveWidth(format.getBorders().getRight());
        // In right-to-left paragraphs the two side margins swap.
        if (format.getBidi()) {
            final double swap = right;
            right = left;
            left = swap;
        }
        style.setLength("margin-top", format.getSpaceBefore(), 4);
        style.setLength("margin-right", right, 4);
        style.setLength("margin-bottom", last.getParagraphFormat().getSpaceAfter(), 4);
        style.setLength("margin-left", left, 4);
        return style;
    }

    /** The last paragraph of the border group that starts at the given paragraph. */
    private static Paragraph findGroupEnd(Paragraph paragraph) throws Exception {
        // Returns the paragraph itself when its next sibling does not join, and process reads that
        // as a group of one.
        Paragraph next;
        while ((next = nextInGroup(paragraph)) != null) {
            paragraph = next;
        }
        return paragraph;
    }

    /**
     * The next paragraph when it joins this one's border group: a following sibling paragraph with
     * the same borders and the same side indents (the paragraphs then share one box); else null.
     */
    private static Paragraph nextInGroup(final Paragraph paragraph) throws Exception {
        final Paragraph next = NodeUtils.safeCast(paragraph.getNextSibling(), Paragraph.class);
        if (next == null) {
            return null;
        }
        final ParagraphFormat format = paragraph.getParagraphFormat();
        final ParagraphFormat nextFormat = next.getParagraphFormat();
        // Indents are compared as exact doubles, so 36.0 against 36.000001 already ends the group.
        if (format.getLeftIndent() != nextFormat.getLeftIndent() || format.getRightIndent() != nextFormat.getRightIndent()) {
            return null;
        }
        return format.getBorders().equals(nextFormat.getBorders()) ? next : null;
    }

    // The four sides (1350-1380) and the between border (1390, read by getBoxBorder).
    private static boolean hasVisibleBorder(final ParagraphAttrCollection frame) {
        return frame.getTopBorder().isVisible() || frame.getLeftBorder().isVisible() || frame.getBottomBorder().isVisible() || frame.getRightBorder().isVisible() || frame.getBoxBorder().isVisible();
    }

    private static boolean hasHorizontalRule(final Paragraph paragraph) {
        // Stops at the first shape marked as a horizontal rule. A paragraph with no shapes gives
        // false.
        final Iterator iterator = paragraph.getChildNodes(NodeType.SHAPE, true).iterator();
        while (iterator.hasNext()) {
            if (((Shape)iterator.next()).isHorizontalRule()) {
                return true;
            }
        }
        return false;
    }

    private final PackageWriter context;
    private final ListHtmlWriter listWriter;
    /**
     * Non-null exactly while a div is open. It is set together with state 1 and cleared together
     * with state 0.
     */
    private Paragraph groupEnd;
    private int state;
}
