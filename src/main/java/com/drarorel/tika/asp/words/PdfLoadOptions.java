package com.drarorel.tika.asp.words;

/**
 *  Allows to set different options when loading a PDF document into a Document.
 */
public class PdfLoadOptions extends LoadOptions {
    /**
     *  Gets index of a page to import from (zero based).
     *  <p> Default value is 0, it means start from the beginning of a PDF document.</p>
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     *  Sets index of a page to import from (zero based).
     *  <p> Default value is 0, it means start from the beginning of a PDF document.</p>
     * <param name="value">Start page number.</param>
     */
    public void setPageIndex(int value) {
        // Stored without a range check, and 0 is the first page. Negative values are kept as
        // given.
        pageIndex = value;
    }

    /**
     *  Gets number of pages to import to Document.
     *  <p> Default value is <c>Integer.MaxValue</c>, it means import all the
     *  document pages.</p>
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     *  Sets number of pages to import to Document.
     *  <p> Default value is <c>Integer.MaxValue</c>, it means import all the
     *  document pages.</p>
     * <param name="value">Pages count to import.</param>
     */
    public void setPageCount(int value) {
        // Stored without a range check. The default, Integer.MAX_VALUE, stands for importing every
        // page.
        pageCount = value;
    }

    /**
     *  Gets a flag indicating whether embedded in PDF documents images should be skipped or not.
     *  Default value is <c>false</c>.
     */
    public boolean getSkipPdfImages() {
        return skipPdfImages;
    }

    /**
     *  Sets a flag indicating whether embedded in PDF documents images should be skipped or not.
     *  Default value is <c>false</c>.
     * <param name="value">If set to <c>true</c> embedded images will not be added to the loaded document.</param>
     */
    public void setSkipPdfImages(boolean value) {
        skipPdfImages = value;
    }

    /**
     * Integer.MAX_VALUE acts as "no limit". pageIndex and skipPdfImages default to 0 and false.
     */
    private int pageCount = Integer.MAX_VALUE;
    private boolean skipPdfImages;
    private int pageIndex;
}
