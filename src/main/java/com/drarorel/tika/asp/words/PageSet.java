package com.drarorel.tika.asp.words;

/**
 * Contains either odd, even or no pages from the document layout suitable for printing.
 */
public final class PageSet {
    /**
     * Returns PageSet with all pages.
     */
    public static PageSet getAll() {
        // Integer.MAX_VALUE as the last page means the end of the document.
        // PageRange.clampToDocument cuts it to the real last index.
        return new PageSet(0, new PageRange(0, Integer.MAX_VALUE));
    }

    /**
     * Returns PageSet with all even pages.
     */
    public static PageSet getEven() {
        // Parity 1 is passed here and 2 for odd pages. Parity 0 keeps every page.
        return new PageSet(1, new PageRange(0, Integer.MAX_VALUE));
    }

    /**
     * Returns PageSet with all odd pages.
     */
    public static PageSet getOdd() {
        return new PageSet(2, new PageRange(0, Integer.MAX_VALUE));
    }

    /**
     * A single page with the specified index.
     */
    public PageSet(int page) {
        // A single int argument binds to this constructor, not to the varargs one.
        this.pageSelection = new IndexSelection(page);
    }

    /**
     * Several individual pages with the specified indices.
     */
    public PageSet(int... pages) {
        this.pageSelection = new IndexSelection(pages);
    }

    /**
     * Series of page ranges.
     */
    public PageSet(PageRange... ranges) {
        // Plain ranges use parity 0, the same as getAll.
        this(0, ranges);
    }

    /**
     * Series of page ranges filtered by the given parity.
     */
    private PageSet(int parity, PageRange... ranges) {
        this.pageSelection = new PageRangeSelection(parity, ranges);
    }

    /**
     * Pages selected by this set.
     */
    private PageSelection pageSelection;

    final PageSelection getPageSelection() {
        return this.pageSelection;
    }
}
