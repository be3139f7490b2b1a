/*
 * Builds ranges either directly or from paragraph offsets, and makes new ones with shift and
 * subtract. No operation changes an existing instance, so ranges can be shared freely, including
 * ZERO.
 */
package com.drarorel.tika.asp.words;

/**
 * A range of int positions, such as character positions or the vertical extent a floating object
 * may take. The range is half-open: it contains start but not end. The values are kept as given:
 * neither is clamped, and start may exceed end.
 */
class IntRange
{
    /**
     * The empty range at 0.
     */
    static final IntRange ZERO = new IntRange(0, 0);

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
     * True when the range holds no position, that is when end &lt;= start.
     */
    final boolean isEmpty()
    {
        return this.end <= this.start;
    }

    /**
     * The same range moved by offset.
     */
    final IntRange shift(int offset)
    {
        return new IntRange(this.start + offset, this.end + offset);
    }

    /**
     * What is left of this range once the given ranges are taken out of it, as separate pieces in
     * ascending order. For example, 0..50 minus 10..20 leaves 0..10 and 20..50. Empty pieces are
     * not returned, so the list is empty when the ranges cover all of this one.
     */
    final java.util.ArrayList<IntRange> subtract(java.util.ArrayList<IntRange> ranges)
    {
        // Sorting a copy leaves the caller's list in its original order.
        java.util.ArrayList<IntRange> blocked = new java.util.ArrayList<IntRange>(ranges);
        blocked.sort((a, b) -> Integer.compare(a.start, b.start));

        java.util.ArrayList<IntRange> result = new java.util.ArrayList<IntRange>();
        // position is the first point not yet covered by a blocked range or an emitted piece. If
        // this range has end <= start, the loop emits nothing and the final check adds nothing.
        int position = this.start;
        for (IntRange range : blocked)
        {
            // Empty ranges, and ranges ending at or before position, cut nothing. For 0..50 with
            // 5..8 and 6..7, position reaches 8 after the first, so 6..7 is skipped.
            if (range.isEmpty() || range.end <= position)
            {
                continue;
            }
            // The list is sorted by start, so once a range starts at or after end, no later range
            // can reach into this one.
            if (range.start >= this.end)
            {
                break;
            }
            // Only a gap between position and the range's start becomes a piece; overlapping or
            // touching ranges leave no gap.
            if (range.start > position)
            {
                result.add(new IntRange(position, range.start));
            }
            // position moves past the blocked range, so the next piece can only start after it.
            position = Math.max(position, range.end);
        }
        // The tail after the last blocking range is the final piece; for 0..50 minus 10..20 this
        // is 20..50.
        if (position < this.end)
        {
            result.add(new IntRange(position, this.end));
        }
        return result;
    }

    /**
     * True when start &lt;= position &lt; end.
     */
    final boolean contains(int position)
    {
        return position >= this.start && position < this.end;
    }
}
