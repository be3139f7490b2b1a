package com.drarorel.tika.asp.words;

/**
 * A range of int positions, such as character positions or the vertical extent a floating object
 * may take. The range is half-open: it contains start but not end. The values are kept as given:
 * neither is clamped, and start may exceed end.
 */
class IntRange
{
    private final int start;
    private final int end;

    IntRange(int start, int end)
    {
        this.start = start;
        this.end = end;
    }

    /**
     * The range the paragraph itself takes, from its start offset to its end offset.
     */
    static IntRange fromCurrentRange(ParagraphEntity paragraph) throws Exception
    {
        return new IntRange(paragraph.getStartOffset(false), paragraph.getEndOffset(false));
    }

    /**
     * The range from the start of the story down to where the paragraph starts.
     */
    static IntRange fromStartOfStory(ParagraphEntity paragraph) throws Exception
    {
        return new IntRange(0, paragraph.getStartOffset(false));
    }

    final int getStart()
    {
        return this.start;
    }

    final int getEnd()
    {
        return this.end;
    }

    /**
     * end - start; negative when start exceeds end.
     */
    final int getLength()
    {
        return this.end - this.start;
    }

    /**
     * True when start &lt;= position &lt; end.
     */
    final boolean contains(int position)
    {
        return position >= this.start && position < this.end;
    }
}
