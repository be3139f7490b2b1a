package com.drarorel.tika.asp.words;

/**
 * The special properties of one paragraph mark, read from or written as paragraph sprms beside
 * the paragraph's formatting: the table nesting depth of the paragraph and whether its mark ends a
 * cell or a row of a nested table, or a table row.
 */
final class ParseFlags
{
    boolean innerCellEnd;
    boolean innerRowEnd;
    boolean rowEnd;
    int tableDepth;

    ParseFlags()
    {
        reset();
    }

    private void reset()
    {
        innerCellEnd = false;
        innerRowEnd = false;
        rowEnd = false;
        tableDepth = 0;
    }

    /**
     * Only the nested table marks count here; the depth and the row end do not.
     */
    final boolean hasActiveState()
    {
        return (this.innerCellEnd) || (this.innerRowEnd);
    }
}
