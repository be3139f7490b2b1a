package com.drarorel.tika.asp.words;

/**
 * Specifies as range of pages in the document.
 */
public final class PageRange {
    /**
     * Creates instance of page range.
     */
    public PageRange(int from, int to) {
        // Index 0 is the first page. Only negative indices are rejected.
        if (from < 0)
            throw new IllegalArgumentException("Page index must be positive.\r\nParameter name: from");

        if (to < from)
            throw new IllegalArgumentException("Index of the last page in range must not be less than the index of the first page.\r\nParameter name: to");

        this.firstPage = from;
        this.lastPage = to;
    }

    /**
     * Clamps the page range to the length of the document.
     */
    final PageRange clampToDocument(int documentPageCount) {
        // A count of Integer.MAX_VALUE is rejected, because ranges use that value to mean the end
        // of the document.
        if (documentPageCount < 1 || documentPageCount == Integer.MAX_VALUE)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: documentPageCount");

        int lastIndex = documentPageCount - 1;
        // A first page of Integer.MAX_VALUE means the last page. With 5 pages, (0, MAX_VALUE)
        // becomes (0, 4).
        int firstPage = this.firstPage == Integer.MAX_VALUE ? lastIndex : this.firstPage;
        int lastPage = this.lastPage > lastIndex ? lastIndex : this.lastPage;

        // Reached when the range starts past the document, for example first page 7 in a 5-page
        // document.
        if (firstPage > lastIndex)
            throw new IllegalStateException("Index of the first page in range must be less than document page count.");

        if (lastPage < firstPage)
            throw new IllegalStateException("Index of the last page in range must not be less than the index of the first page.");

        // Returns a new range and leaves this one unchanged.
        return new PageRange(firstPage, lastPage);
    }

    /**
     * Index of the first page in the range.
     */
    private int firstPage;

    final int getFirstPage() {
        return this.firstPage;
    }

    /**
     * Index of the last page in the range.
     */
    private int lastPage;

    final int getLastPage() {
        return this.lastPage;
    }
}
