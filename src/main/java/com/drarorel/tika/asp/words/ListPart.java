/*
 * Represents one comment balloon in the page layout, together with the spacing constants used to
 * place balloons in the markup area. The anchor comes from the owning CommentLayoutStory: its
 * section format is located on the page and packed into one long, which getAnchorTop and
 * getAnchorLeft split. The story field marks where the balloon's text is cut; setStory sets it and
 * resetStory clears it.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout part of type 0x1000 (LayoutEntityType.COMMENT): the laid-out text of one comment, shown
 * as a balloon in the markup area beside the page. Its container is the page the comment is
 * anchored on, its owner the comment story's layout, whose section format is the comment mark in
 * the text. When the balloon is cut to a height, the story records the first page of its text that
 * is no longer shown (see CommentBalloonLayout.trimBalloon and TableNode.accept).
 * Lengths are layout units (twips).
 */
final class ListPart extends SpanNavigator
{
    /** Width of the balloon area beside the page. */
    static final int MARGIN = 4320;

    /** Distance between the page's text edge and the balloon area. */
    static final int LEFT_MARGIN = 288;

    /** Vertical gap between two neighbouring balloons. */
    static final int GUTTER_WIDTH = 120;

    /** Inset of the balloons from the left edge of an area on the right of the page. */
    static final int TOP_MARGIN = 144;

    /** Inset of the balloons from the left edge of an area on the left of the page. */
    static final int RIGHT_MARGIN = 144;

    /** Space kept above and below the text inside a balloon. */
    private static final int PADDING = 72;

    @Override
    final int getPartType()
    {
        return LayoutEntityType.COMMENT;
    }

    /**
     * Space the balloon needs besides its text: the padding above and below it.
     */
    final int getHeaderSpace()
    {
        // 2 * 72 gives 144 twips, a tenth of an inch.
        return 2 * PADDING;
    }

    /**
     * Top of the comment mark this balloon belongs to, measured from its page. A balloon is never
     * placed above its mark.
     */
    final int getAnchorTop() throws Exception
    {
        // The shift keeps the high 32 bits, the y part: for a position of (300L << 32) | 72 the
        // top is 300.
        return (int)(getAnchorPosition() >> 32);
    }

    /**
     * Left of the comment mark, measured from its page; orders balloons whose marks share a line.
     */
    final int getAnchorLeft() throws Exception
    {
        // The cast keeps the low 32 bits, so the same example gives 72.
        return (int)getAnchorPosition();
    }

    /**
     * Packed position (x low, y high) of the comment mark on its page; the origin when the comment
     * has no mark laid out.
     */
    private long getAnchorPosition() throws Exception
    {
        DocumentPart mark = getOwner() instanceof CommentLayoutStory
                ? ((CommentLayoutStory)getOwner()).getSectionFormat() : null;
        // An owner of another type, a missing section format, or a format that is not a section
        // all give 0, so such a balloon sorts as if its mark were at the page origin.
        if (mark == null || mark.asSection() == null)
            return 0L;
        return DocumentPart.computeOffset(mark, 0L, 1, true, false);
    }

    /**
     * First page of the balloon's text that is cut off, or null when all of it is shown.
     */
    final LineNode getStory()
    {
        return story;
    }

    final void setStory(LineNode value)
    {
        story = value;
    }

    /**
     * Shows the whole text again, undoing an earlier cut.
     */
    final void resetStory()
    {
        story = null;
    }

    private LineNode story;
}
