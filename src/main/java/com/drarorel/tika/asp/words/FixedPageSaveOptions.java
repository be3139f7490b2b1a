/*
 * Holds the settings shared by fixed-page save formats: page selection, page-saving callback,
 * numeral format, metafile options, JPEG quality, color mode and output optimisation, each kept in
 * a private field behind a getter and setter. Package-private accessors expose the callback,
 * numeral format and layout export stream to other code in the package. The layout export stream
 * has no setter; it is only assigned when equals receives a keyed settings array.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;

public abstract class FixedPageSaveOptions extends SaveOptions {
    protected FixedPageSaveOptions() {
        // Every fixed-page options object starts with the last-printed property update turned on.
        this.setUpdateLastPrintedProperty(true);
    }

    final IPageSavingCallback pageSavingCallbackInternal() {
        return this.pageSavingCallback;
    }

    final int numeralFormatInternal() {
        return this.numeralFormat;
    }

    public PageSet getPageSet() {
        return this.pageSet;
    }

    public void setPageSet(PageSet value) {
        this.pageSet = value;
    }

    public IPageSavingCallback getPageSavingCallback() {
        return this.pageSavingCallback;
    }

    public void setPageSavingCallback(IPageSavingCallback value) {
        this.pageSavingCallback = value;
    }

    public int getNumeralFormat() {
        return this.numeralFormat;
    }

    public void setNumeralFormat(int value) {
        this.numeralFormat = value;
    }

    public MetafileRenderingOptions getMetafileRenderingOptions() {
        return this.metafileRenderingOptions;
    }

    public void setMetafileRenderingOptions(MetafileRenderingOptions value) {
        // Null is rejected, and the field starts with a new instance, so the getter never returns
        // null.
        if (value == null)
            throw new NullPointerException("value");

        this.metafileRenderingOptions = value;
    }

    public int getJpegQuality() {
        return this.jpegQuality;
    }

    public void setJpegQuality(int value) {
        // The accepted range is 0 to 100 inclusive, so 100 is stored and 101 throws.
        if (value < 0 || value > 100)
            throw new IllegalArgumentException("value");

        this.jpegQuality = value;
    }

    public int getColorMode() {
        return this.colorMode;
    }

    public void setColorMode(int value) {
        this.colorMode = value;
    }

    public boolean getOptimizeOutput() {
        return this.optimizeOutput;
    }

    public void setOptimizeOutput(boolean value) {
        this.optimizeOutput = value;
    }

    @Override
    final boolean supportsTextFlow() {
        return false;
    }

    final InputSource layoutExportStreamInternal() {
        return this.layoutExportStream;
    }

    boolean getCreateOutlinesForHeadingsInTables() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Internal settings may be passed in as an Object[] of {key, value}.
        Object[] settings = NodeUtils.safeCast(obj, Object[].class);

        if (settings != null && settings.length > 0) {
            // The stream is taken only when the key lookup yields 0, the position of the single
            // keyword the table is built with. A lone key with no second element changes nothing.
            // In every case the result still comes from the superclass comparison.
            switch (FixedPageSaveOptions.layoutExportStreamKey.indexOf(NodeUtils.safeCast(settings[0], String.class))) {
                case 0:
                    if (settings.length > 1)
                        this.layoutExportStream = NodeUtils.safeCast(settings[1], InputSource.class);

                    break;
            }

        }

        return super.equals(obj);
    }

    private int numeralFormat = 0;
    private MetafileRenderingOptions metafileRenderingOptions = new MetafileRenderingOptions();
    /**
     * Default quality used until setJpegQuality is called.
     */
    private int jpegQuality = 95;
    private int colorMode = 0;
    private boolean optimizeOutput;
    private PageSet pageSet = PageSet.getAll();
    private IPageSavingCallback pageSavingCallback;
    private InputSource layoutExportStream;

    /**
     * Key matched against the first element of a settings array passed to equals.
     */
    private static final KeywordTable layoutExportStreamKey = new KeywordTable("set_LayoutExportStream");
}
