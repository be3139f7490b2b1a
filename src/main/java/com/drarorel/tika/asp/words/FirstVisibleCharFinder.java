/*
 * Decides for each run whether it opens a table of contents entry, keeping the level of the
 * previous run between calls, so runs must be passed in their order.
 */
package com.drarorel.tika.asp.words;

/**
 * Finds, run by run through one paragraph, the runs that start a table of contents entry by their
 * character style: a visible run whose style gives a level in the allowed range and that does not
 * continue a run of the same level before it (TocCollector.findRunExtent already takes the
 * following runs of that level into the entry).
 */
final class FirstVisibleCharFinder
{
    FirstVisibleCharFinder(TocCollector collector, DigitRange allowedRange)
    {
        this.collector = collector;
        this.allowedRange = allowedRange;
    }

    /**
     * The level the run starts an entry at, or -1 when it starts none: it is hidden or deleted,
     * has no level, a level outside the range, or the level of the run before it.
     */
    final int resolveFirst(Run run, Paragraph paragraph) throws Exception
    {
        if (run.isDeletedOrHidden())
        {
            // A hidden or deleted run breaks the chain, so a following run of the same level as
            // the run before it starts a new entry.
            previousLevel = -1;
            return -1;
        }

        int level = collector.getResolver().getRunLevel(run, paragraph);
        if (level == previousLevel)
            return -1;
        // The level is remembered before the range checks, so for levels 1, 1, 2 the calls return
        // 1, -1, 2, and a second run at the same out-of-range level is stopped here too.
        previousLevel = level;

        if (!DigitRange.isValidDigit(level))
            return -1;
        if (allowedRange != null && !allowedRange.isInRange(level))
            return -1;
        return level;
    }

    private final TocCollector collector;
    private final DigitRange allowedRange;
    private int previousLevel = -1;
}
