/*
 * Stores a page count and its own copy of the PageRange array, and hands both, with the caller's
 * step, to a new PageRangeIterator on each request.
 */
package com.drarorel.tika.asp.words;

final class PageRangeSelection extends PageSelection
{
    PageRangeSelection(int pageCount, PageRange... ranges)
    {
        this.pageCount = pageCount;
        this.ranges = copyRanges(ranges);
    }
  
    private int pageCount = 0;
    private PageRange[] ranges;
    
    private static PageRange[] copyRanges(PageRange[] ranges)
    {
        // Only the array is copied; the PageRange objects stay shared with the caller.
        PageRange[] result = new PageRange[ranges.length];
        for (int i = 0; i < ranges.length; i++)  
            result[i] = ranges[i];
        return result;
    }
    
    @Override
    public final PageNumberIterator pageIterator(int step)
    {
        return new PageRangeIterator(pageCount, ranges, step);
    }
}
