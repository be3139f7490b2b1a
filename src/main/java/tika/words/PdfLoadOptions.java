package tika.words;

/**
 * Selects which pages are converted and whether images are skipped. Neither page setter rejects
 * negative values.
 */
public class PdfLoadOptions extends LoadOptions {
    /**
     * Gets start index of converting pages.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Sets start index of converting pages.
     */
    public void setPageIndex(int value) {
        pageIndex = value;
    }

    /**
     * Gets count of converting pages.
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Sets count of converting pages.
     */
    public void setPageCount(int value) {
        pageCount = value;
    }

    /**
     * Gets the value to skip images during conversion if true. Default value is false.
     */
    public boolean getSkipPdfImages() {
        return skipPdfImages;
    }

    /**
     * Sets the value to indicate if images are skipped during conversion. Default value is false.
     */
    public void setSkipPdfImages(boolean value) {
        skipPdfImages = value;
    }

    /**
     * With no setter calls, the range starts at index 0 and the count is Integer.MAX_VALUE, which
     * is effectively unbounded.
     */
    private int pageCount = Integer.MAX_VALUE;
    private int pageIndex;
    private boolean skipPdfImages;
}
