/*
 * Walks page numbers through a list of ranges, each resolved against the page count. Type 1 keeps
 * only odd pages and type 2 only even pages. The position is a range index and an offset into that
 * range, both starting at -1. hasNext does all the advancing and next only returns the current
 * number, so callers must call hasNext exactly once before each next.
 */
package tika.words;

import java.util.Iterator;

final class PageRangeIterator extends AbstractPageIterator implements Iterator
{
    PageRangeIterator(int pageType, PageRange[] ranges, int pageCount)
    {
        this.parityType = pageType;

        this.ranges = new PageRange[ranges.length];
        for (int i = 0; i < ranges.length; i++)
        {
            // Ranges are resolved once, at construction, for the given page count.
            this.ranges[i] = ranges[i].resolveForPageCount(pageCount);
        }
    }

    @Override
    public final boolean hasNext()
    {
        // Every call moves the position, so calling hasNext twice in a row skips a page.
        boolean success = advance();
        switch (parityType)
        {
            case 0:
                break;
            case 1:
                // Skips even pages. Example: range 2..4 with type 1 gives 3; the next call gives
                // false, because the walk passes 4 and no range is left.
                while ((success) && (!isOddPage()))
                    success = advance();
                break;
            case 2:
                while ((success) && (isOddPage()))
                    success = advance();
                break;
            default:
                throw new IllegalStateException("Unknown parity type encountered.");
        }

        return success;
    }

    private boolean isOddPage()
    {
        return current().intValue() % 2 != 0;
    }

    /**
     * Both ends of a range are included. Example: range 3..5 yields offset 0 (page 3), then 3+0<5
     * gives offset 1 (page 4), then 3+1<5 gives offset 2 (page 5); at 3+2<5 the walk moves to the
     * next range or stops.
     */
    private boolean advance()
    {
        if (rangeIndex < 0)
        {
            if (ranges.length == 0)
            {
                return false;
            }
            // The first step lands on the first range's start without any bounds check, so a range
            // whose from exceeds its to still yields its from once.
            rangeIndex = 0;
            offsetInRange = 0;

            return true;
        }

        if (ranges[rangeIndex].getFrom() + offsetInRange < ranges[rangeIndex].getTo())
        {
            offsetInRange += 1;
            return true;
        }
        if (rangeIndex < ranges.length - 1)
        {
            rangeIndex += 1;
            offsetInRange = 0;
            return true;
        }

        return false;
    }

    @Override
    public final Integer current()
    {
        // Valid only after hasNext has returned true; before the first call rangeIndex is -1.
        return Integer.valueOf(ranges[rangeIndex].getFrom() + offsetInRange);
    }

    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object next()
    {
        return current();
    }

    private int parityType;
    private PageRange[] ranges;
    private int rangeIndex = -1;
    private int offsetInRange = -1;
}
