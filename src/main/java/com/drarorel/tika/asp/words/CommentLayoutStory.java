/*
 * Ties a comment's layout story to the mark that opens its range in the main text, in both
 * directions: the story holds the mark, and each mark is told its story through setStory.
 * setSectionFormat replaces the main mark outright. linkSections accumulates marks, copies
 * included, without duplicates, and fills the main mark only while it is still empty.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Layout story of one comment in the comment story (CommentStory): its parts are the balloons
 * of the comment text. The story is linked to the mark of the comment in the main text (the
 * section format: the SpanComment that opens the comment's range), and to the copies of that
 * mark made when the marked text is repeated.
 */
final class CommentLayoutStory extends NodeChain
{
    /**
     * The mark of the comment in the main text, or null before it is linked.
     */
    final SpanComment getSectionFormat()
    {
        return sectionFormat;
    }

    /**
     * Passing null clears only this side; the previous mark keeps whatever story it was given.
     */
    final void setSectionFormat(SpanComment value)
    {
        sectionFormat = value;
        if (value != null)
            value.setStory(this);
    }

    /**
     * Links a mark of the comment (the mark itself or a copy of it) to this story. The first mark
     * linked is the comment's mark when none was set.
     */
    final void linkSections(SpanComment mark)
    {
        mark.setStory(this);
        // The first mark linked becomes the main mark; later links never replace it.
        if (sectionFormat == null)
            sectionFormat = mark;
        // Keeps each mark once even if it is linked again, since contains compares with equals.
        if (!linkedMarks.contains(mark))
            linkedMarks.add(mark);
    }

    /** The marks linked to this story, in the order they were linked. */
    final ArrayList<SpanComment> getLinkedMarks()
    {
        return linkedMarks;
    }

    @Override
    LayoutTreeNode copy() throws Exception
    {
        // The copy refers to the same mark object without calling setStory, so the mark's own
        // story link is left as it was.
        CommentLayoutStory copy = new CommentLayoutStory();
        copy.sectionFormat = sectionFormat;
        return copy;
    }

    private SpanComment sectionFormat;
    private final ArrayList<SpanComment> linkedMarks = new ArrayList<SpanComment>();
}
