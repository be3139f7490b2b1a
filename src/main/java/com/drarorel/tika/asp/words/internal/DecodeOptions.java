/*
 * Holds the page index that Settings carries; it is 0 unless given to the constructor or to
 * setPageIndex, so the first image is read by default.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Options of the image decoders that go through an outside library (ImageDecoder3).
 */
public final class DecodeOptions
{
    private DecodeOptions()
    {
    }

    /**
     * How an image is decoded: which image of a file that holds several (a multi-page TIFF) is
     * read, the first by default.
     */
    public static final class Settings
    {
        public Settings()
        {
        }

        public Settings(int pageIndex)
        {
            this.pageIndex = pageIndex;
        }

        public int getPageIndex()
        {
            return pageIndex;
        }

        public void setPageIndex(int value)
        {
            pageIndex = value;
        }

        /**
         * Not range-checked: any int is stored and returned as given.
         */
        private int pageIndex;
    }
}
