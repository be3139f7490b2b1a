package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

import java.io.OutputStream;

/**
 * Arguments for saving a single page.
 */
public class PageSavingArgs {
    /**
     * Returns the page index of the page that is about to be saved.
     */
    private int pageIndex;

    public int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * Only code in this package sets the index. Callers only read it.
     */
    final void setPageIndex(int value) {
        this.pageIndex = value;
    }

    /**
     * Returns or sets a stream where the given page will be saved to.
     */
    private InputSource pageStream;

    /**
     * Returns or sets a stream where the given page will be saved to.
     */
    public OutputStream getPageStream() {
        // The stream is kept wrapped as an InputSource and unwrapped on each read.
        return InputSource.toOutputStream(this.pageStream);
    }

    /**
     * Returns or sets a stream where the given page will be saved to.
     */
    public void setPageStream(OutputStream value) {
        this.pageStream = InputSource.fromOutputStream(value);
    }

    /**
     * Returns true if the stream should be kept open after saving.
     */
    private boolean keepPageStreamOpen;

    /**
     * Returns true if the stream should be kept open after saving.
     */
    public boolean getKeepPageStreamOpen() {
        return this.keepPageStreamOpen;
    }

    /**
     * Returns true if the stream should be kept open after saving.
     */
    public void setKeepPageStreamOpen(boolean value) {
        this.keepPageStreamOpen = value;
    }

    /**
     * Returns the file name of the output page file.
     */
    private String pageFileName;

    /**
     * Returns the file name of the output page file.
     */
    public String getPageFileName() {
        return this.pageFileName;
    }

    /**
     * Sets the file name of the output page file.
     */
    public void setPageFileName(String value) {
        this.pageFileName = value;
    }


    /**
     * False until a stream is set. A page file name alone does not count.
     */
    final boolean hasPageStream() {
        return this.pageStream != null;
    }


    /**
     * Bundles the stream with the keep-open flag. The holder receives the flag's value as it is at
     * this call.
     */
    final OutputHolder toPageSaveOptions() {
        return new OutputHolder(this.pageStream, this.keepPageStreamOpen);
    }
}
