/*
 * Walks the clamped ranges with two cursors, a range index and an offset within that range.
 * hasNext does all the moving, so it must be called once before each next; next only reads the
 * current page. Calling next twice returns the same page, and calling hasNext twice skips a page.
 * For parity 1 or 2, advance repeats until a page of the right kind is reached or the ranges run
 * out.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Yields every page of each range, start and end included, after clamping every range to the
 * page count of the document. For example, range 3..5 yields 3, 4, 5. Parity 1 keeps only odd
 * pages and parity 2 only even ones.
 */
final class PageRangeIterator extends PageNumberIterator implements Iterator {

    private int parityType;
    private PageRange[] ranges;
    /**
     * -1 marks "not started"; the first advance sets both cursors to 0.
     */
    private int rangeIndex = -1;
    private int offsetInRange = -1;


    PageRangeIterator(int parity, PageRange[] ranges, int pageCount) {
        this.parityType = parity;
        this.ranges = new PageRange[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            // Ranges are clamped once here, so advance always compares against the clamped bounds.
            this.ranges[i] = ranges[i].clampToDocument(pageCount);
        }
    }

    @Override
    public final boolean hasNext() {
        boolean retVal = advance();
        switch (this.parityType) {
            case 0:
                break;
            case 1:
                while (retVal && !isOddPage()) {
                    retVal = advance();
                }
                break;
            case 2:
                while (retVal && isOddPage()) {
                    retVal = advance();
                }
                break;
            default:
                // Any parity other than 0, 1 or 2 throws on the first hasNext, not in the
                // constructor.
                throw new IllegalStateException("Unknown parity type encountered.");
        }
        return retVal;
    }

    private boolean isOddPage() {
        if (currentPage().intValue() % 2 == 0) return false;
        return true;
    }

    private boolean advance() {
        if (this.rangeIndex < 0) {
            if (this.ranges.length == 0) return false;
            this.rangeIndex = 0;
            this.offsetInRange = 0;
            return true;
        }
        // For range 3..5, the offset goes 0, 1, 2 and yields 4 and then 5; at 5 the test 3+2 < 5
        // fails, and control moves to the next range.
        if (this.ranges[this.rangeIndex].getFirstPage() + this.offsetInRange < this.ranges[this.rangeIndex].getLastPage()) {
            this.offsetInRange++;
            return true;
        }
        if (this.rangeIndex < this.ranges.length - 1) {
            this.rangeIndex++;
            this.offsetInRange = 0;
            return true;
        }
        return false;
    }

    @Override
    public final Integer currentPage() {
        return Integer.valueOf(this.ranges[this.rangeIndex].getFirstPage() + this.offsetInRange);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object next() {
        return currentPage();
    }
}
