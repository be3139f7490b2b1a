/*
 * Page selection that keeps a parity type and its own copy of the range array. Each pageIterator
 * call builds a new PageRangeIterator, which resolves those ranges for the page count it is given.
 */
package tika.words;

final class ParityPageRanges extends PageSelection
{
    ParityPageRanges(int type, PageRange... pageRanges)
    {
        this.parityType = type;
        this.ranges = copyRanges(pageRanges);
    }

    private static PageRange[] copyRanges(PageRange[] src)
    {
        // Copies the array, not the elements, so later changes to the caller's array do not reach
        // this selection, but the PageRange objects are still shared.
        PageRange[] dest = new PageRange[src.length];
        for (int i = 0; i < src.length; i++)
        {
            dest[i] = src[i];
        }
        return dest;
    }

    @Override
    public final AbstractPageIterator pageIterator(int pageCount)
    {
        return new PageRangeIterator(this.parityType, this.ranges, pageCount);
    }

    private int parityType = 0;
    private PageRange[] ranges;
}
