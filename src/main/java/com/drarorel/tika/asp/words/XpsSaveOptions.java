package com.drarorel.tika.asp.words;

/**
 * Encapsulates options that allow to specify how an output XPS document is saved.
 *
 */
public class XpsSaveOptions extends FixedPageSaveOptions {
    /**
     * Initializes a new instance of this class.
     */
    public XpsSaveOptions() {
        // Defaults to format 41, one of the only two values validateSaveFormat accepts.
        this(41);
    }

    /**
     * Initializes a new instance of this class.
     *
     * @param saveFormat See {@link SaveFormat}.
     */
    public XpsSaveOptions(int saveFormat) {
        // Validation also stores the value, so an unsupported format throws before the object can
        // be used.
        validateSaveFormat(saveFormat);
    }

    /**
     * Returns the format in which the document will be saved.
     */
    @Override
    public int getSaveFormat() {
        return saveFormat;
    }

    /**
     * Sets the format in which the document will be saved.
     */
    @Override
    public void setSaveFormat(int value) {
        validateSaveFormat(value);
    }

    /**
     * Accepts only 41 and 46 and stores them. Any other value throws IllegalArgumentException and
     * leaves the current format unchanged.
     */
    private void validateSaveFormat(int saveFormat) {
        switch (saveFormat) {
            case 41:
            case 46:
            this.saveFormat = saveFormat;
            break;

            default:
                throw new IllegalArgumentException(
                        "An invalid SaveFormat for this options type was chosen.");
        }
    }

    /**
     * Gets a {@link OutlineOptions} object that specifies which heading
     * paragraphs are included in the document outline (also known as bookmarks
     * in Microsoft Word terminology).
     */
    public OutlineOptions getOutlineOptions() {
        return outlineOptions;
    }

    /**
     * Whether headings inside tables get outline entries is taken from the outline options.
     */
    @Override
    final boolean getCreateOutlinesForHeadingsInTables() {
        return getOutlineOptions().getCreateOutlinesForHeadingsInTables();
    }

    /**
     * When true, honors the book fold printing settings and produces
     * a book fold layout output. The default value is false.
     */
    public boolean getUseBookFoldPrintingSettings() {
        return useBookFoldPrintingSettings;
    }

    public void setUseBookFoldPrintingSettings(boolean value) {
        useBookFoldPrintingSettings = value;
    }

    // Creates a renderer configured from these options.
    final com.drarorel.tika.asp.words.internal.DocumentRenderer buildRenderer(Document document) {
        // A new renderer is built on each call, so later option changes do not reach renderers
        // already built.
        com.drarorel.tika.asp.words.internal.DocumentRenderer rasterizer = new com.drarorel.tika.asp.words.internal.DocumentRenderer(document.getCustomProperties());
        rasterizer.setOutlineSettings(outlineOptions.copyToInternal());
        rasterizer.setMetafileOptions(getMetafileRenderingOptions().createRenderingOptions(document, getOptimizeOutput()));
        // Format 46 turns on OpenXPS output; 41 leaves it off.
        rasterizer.setOpenXpsFormat(getSaveFormat() == SaveFormat.OPEN_XPS);
        rasterizer.setWarningCallback(new WarningCallbackAdapter(document.getWarningCallback()));
        rasterizer.setJpegQuality(getJpegQuality());
        return rasterizer;
    }

    private int saveFormat;
    private OutlineOptions outlineOptions = new OutlineOptions();
    private boolean useBookFoldPrintingSettings;

}
