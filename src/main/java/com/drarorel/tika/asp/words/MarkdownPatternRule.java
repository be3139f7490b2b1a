/*
 * Base for a pattern test on the current line of a LineReader. matchAndRecord zeroes the count,
 * asks the subclass's matches, and on success tags the line with the subclass's type. The subclass
 * may set the count while matching, and getWeightedCount scales that count by its weight.
 */
package com.drarorel.tika.asp.words;

abstract class MarkdownPatternRule
{
    /**
     * Count restarts at zero on each call. A match adds this matcher's type to the current line's
     * set, which anyBreakType reads.
     */
    final boolean matchAndRecord(LineReader source) throws Exception
    {
        this.count = 0;
        if (this.matches(source))
        {
            source.getCurrentTypes().add(this.getType());
            return true;
        }
        return false;
    }

    protected abstract boolean matches(LineReader source) throws Exception;

    final int getCount()
    {
        return this.count;
    }

    final void setCount(int count)
    {
        this.count = count;
    }

    final int getWeightedCount()
    {
        // A count of 3 with weight 2 gives 6. A rule whose matches never sets the count gives 0
        // here.
        return this.count * this.getWeight();
    }

    protected abstract int getWeight();

    protected abstract int getType();

    private int count;
}
