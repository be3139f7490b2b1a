package tika.words;

/**
 * Options for saving to PDF. It implements Cloneable so that memberwiseClone can call clone
 * without CloneNotSupportedException.
 */
public class PdfSaveOptions extends FixedPageSaveOptions implements Cloneable
{
    public PdfSaveOptions()
    {
        // The instance initializer at the end of the class runs after this super() call returns,
        // so the field defaults are in place before the JPEG quality is set.
        super();
        // Replaces the inherited JPEG quality default, so new PDF options start at 100, as the
        // getter documents.
        setJpegQuality(100);
    }

    /**
     {@inheritDoc}
     Always returns the PDF save format.
     */
    @Override
    public int getSaveFormat()
    {
        // Fixed value; 40 is the only format these options accept, matching the check in
        // setSaveFormat.
        return 40;
    }

    @Override
    public void setSaveFormat(int value)
    {
        // Accepts only 40 and stores nothing, since getSaveFormat is fixed. Any other value
        // throws.
        if (value != 40)
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
    }

    /**
     Specifies the options for saving outline items to a PDF document.
     */
    public OutlineOptions getOutlineOptions()
    {
        return outlineOptions;
    }

    @Override
    final boolean getCreateOutlinesForHeadingsInTables()
    {
        // Reads through the outline options, so changing that object changes this result.
        return getOutlineOptions().getCreateOutlinesForHeadingsInTables();
    }

    /**
     Gets the compression to be used on textual content within the PDF. Default value is <see cref="F:Gti.Cn.Tika.Words.PdfTextCompression.Flate" />
     */
    public int getTextCompression()
    {
        return textCompression;
    }

    public void setTextCompression(int value)
    {
        textCompression = value;
    }

    /**
     Level of the JPEG compression. The default is 100.
     */
    @Override
    public int getJpegQuality()
    {
        return super.getJpegQuality();
    }

    @Override
    public void setJpegQuality(int value)
    {
        super.setJpegQuality(value);
    }

    /**
     Controls what happens to form fields during save of the document.
     <p>The default value is false.</p>
     */
    public boolean getPreserveFormFields()
    {
        return preserveFormFields;
    }

    public void setPreserveFormFields(boolean value)
    {
        preserveFormFields = value;
    }

    /**
     Determines whether or not footnotes/endnotes will become hyperlinks to the referenced notes.
     <p>Defaults to false.</p>
     */
    public boolean getCreateNoteHyperlinks()
    {
        return createNoteHyperlinks;
    }

    public void setCreateNoteHyperlinks(boolean value)
    {
        createNoteHyperlinks = value;
    }

    /**
     If this is null then no encryption is used, otherwise encryption data for saved document.
     */
    public PdfEncryptionDetails getEncryptionDetails()
    {
        return encryptionDetails;
    }

    public void setEncryptionDetails(PdfEncryptionDetails value)
    {
        encryptionDetails = value;
    }

    /**
     If this is null then no digital signature is used, otherwise digital signature data for saved document.
     */
    public PdfDigitalSignatureDetails getDigitalSignatureDetails()
    {
        return digitalSignatureDetails;
    }

    public void setDigitalSignatureDetails(PdfDigitalSignatureDetails value)
    {
        digitalSignatureDetails = value;
    }

    public PdfSaveOptions deepClone()
    {
        PdfSaveOptions options;
        return (options = (PdfSaveOptions)memberwiseClone());
    };

    /**
     Defines whether fonts are completely embedded into the document or only subset of symbols used
     in the document is embedded.
     <p>Default value is <c>false</c>.</p>
     */
    public boolean getEmbedFullFonts()
    {
        return embedFullFonts;
    }

    public void setEmbedFullFonts(boolean value)
    {
        embedFullFonts = value;
    }

    /**
     Defines what mode should be used when embedding fonts to PDF.
     */
    public int getFontEmbeddingMode()
    {
        return fontEmbeddingMode;
    }

    public void setFontEmbeddingMode(int value)
    {
        fontEmbeddingMode = value;
    }

    /**
     If true core fonts are not embedded to PDF.
     The default value is false.
     */
    public boolean getUseCoreFonts()
    {
        return useCoreFonts;
    }

    public void setUseCoreFonts(boolean value)
    {
        useCoreFonts = value;
    }

    /**
     Gets or sets the user-defined document properties export mode to the PDF.
     */
    public int getCustomPropertiesExport()
    {
        return customPropertiesExport;
    }

    public void setCustomPropertiesExport(int value)
    {
        customPropertiesExport = value;
    }

    /**
     Gets or sets the zoom behavior when a document is opened in PDF Reader.
     The default value is <see cref="F:Gti.Cn.Tika.Saving.PdfZoomBehavior.none" />.
     */
    public int getZoomBehavior()
    {
        return zoomBehavior;
    }

    public void setZoomBehavior(int value)
    {
        zoomBehavior = value;
    }

    /**
     Determines the zoom factor when a document is opened in PDF Reader. Used only when <code>ZoomBehavior</code> is not <see cref="F:Gti.Cn.Tika.Saving.PdfZoomBehavior.None" />.
     */
    public int getZoomFactor()
    {
        return zoomFactor;
    }

    public void setZoomFactor(int value)
    {
        // Zero is allowed. The value is a percentage, and toInternalOptions divides it by 100, so
        // 150 becomes 1.5.
        if (value < 0)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: value");
        zoomFactor = value;
    }

    /**
     Gets or sets the compression for color and grayscale images.
     */
    public int getImageCompression()
    {
        return imageCompression;
    }

    public void setImageCompression(int value)
    {
        imageCompression = value;
    }

    /**
     Gets or sets the open hyperlinks in new window. By default is <c>false</c>.
     */
    public boolean getOpenHyperlinksInNewWindow()
    {
        return openHyperlinksInNewWindow;
    }

    public void setOpenHyperlinksInNewWindow(boolean value)
    {
        openHyperlinksInNewWindow = value;
    }

    /**
     Gets or sets the export of document structure. Default is false.
     */
    public boolean getExportDocumentStructure()
    {
        return exportDocumentStructure;
    }

    public void setExportDocumentStructure(boolean value)
    {
        exportDocumentStructure = value;
    }

    /**
     Gets or sets a value indicating whether book fold printing settings are used.
     */
    public boolean getUseBookFoldPrintingSettings()
    {
        return useBookFoldPrintingSettings;
    }

    public void setUseBookFoldPrintingSettings(boolean value)
    {
        useBookFoldPrintingSettings = value;
    }

    /**
     Defines the downsampling options that are applied to all images in the document.
     */
    public DownsampleOptions getDownsampleOptions()
    {
        return downsampleOptions;
    }

    public void setDownsampleOptions(DownsampleOptions value)
    {
        // Rejects null because toInternalOptions calls toInternal on this object without a null
        // check.
        if (value == null)
            throw new NullPointerException("value");
        downsampleOptions = value;
    }

    /**
     Gets or sets the page mode when a document is opened in PDF Reader.
     */
    public int getPageMode()
    {
        return pageMode;
    }

    public void setPageMode(int value)
    {
        pageMode = value;
    }

    /**
     Gets or sets the image colorspace export mode.
     */
    public int getImageColorSpaceExportMode()
    {
        return imageColorSpaceExportMode;
    }

    public void setImageColorSpaceExportMode(int value)
    {
        imageColorSpaceExportMode = value;
    }

    /**
     * Structure is exported whenever the compliance level requires it (isLevelTwo), even if
     * exportDocumentStructure is false.
     */
    final boolean isDocumentStructureRequired() {return ( this.saveSettings.isLevelTwo() || this.exportDocumentStructure);}

    /**
     Determines whether to blend images (with transparency) with their background.
     <p>Default value is <c>false</c>.</p>
     */
    public boolean getPreblendImages()
    {
        return preblendImages;
    }

    public void setPreblendImages(boolean value)
    {
        preblendImages = value;
    }

    /**
     If true the title of the document will be shown in the title bar.
     */
    public boolean getDisplayDocTitle()
    {
        return displayDocTitle;
    }

    public void setDisplayDocTitle(boolean value)
    {
        displayDocTitle = value;
    }

    /**
     Gets or sets the way DrawingML effects are saved to PDF. See <see cref="T:Gti.Cn.Tika.Saving.DmlEffectsRenderingMode" /> for details.
     */
    @Override
    public int getDmlEffectsRenderingMode()
    {
        // The stored mode is reported only under basic compliance. Any other compliance level
        // reports 1. The stored value is kept and is reported again once compliance is basic.
        return saveSettings.isBasicCompliance() ? super.getDmlEffectsRenderingMode() : 1;
    }

    @Override
    public void setDmlEffectsRenderingMode(int value)
    {
        // Stores the mode unconditionally; getDmlEffectsRenderingMode decides whether it takes
        // effect.
        super.setDmlEffectsRenderingMode(value);
    }

    /**
     This property is obsolete. Sets the legacy <c>escapeUri</c> setting. The default value is true.
     */
    @Deprecated
    public boolean getEscapeUri()
    {
        return escapeUri;
    }

    @Deprecated
    public void setEscapeUri(boolean value)
    {
        escapeUri = value;
    }

    /**
     Defines the mode with which bookmarks in headers and footers are exported.
     */
    public int getHeaderFooterBookmarksExportMode()
    {
        return headerFooterBookmarksExportMode;
    }

    public void setHeaderFooterBookmarksExportMode(int value)
    {
        headerFooterBookmarksExportMode = value;
    }

    /**
     If true then additional text positioning operators are used when outputting Pdf text.
     Default is false.
     */
    public boolean getAdditionalTextPositioning()
    {
        return additionalTextPositioning;
    }

    public void setAdditionalTextPositioning(boolean value)
    {
        additionalTextPositioning = value;
    }

    /**
     If true interpolation of images is performed.
     */
    public boolean getInterpolateImages()
    {
        return interpolateImages;
    }

    public void setInterpolateImages(boolean value)
    {
        interpolateImages = value;
    }

    /**
     Specifies the compliance level to use when saving a document to PDF.
     */
    public int getCompliance()
    {
        // Compliance has no field of its own. It lives in saveSettings in internal form and is
        // converted on every read and write.
        return NodeUtils.toPublicCompliance(saveSettings.getCompliance());
    }

    public void setCompliance(int value)
    {
        saveSettings.setCompliance(NodeUtils.toInternalCompliance(value));
    }

    /**
     For internal use only.
     **/
    final tika.words.internal.PdfCompliance getSaveSettings()
    {
        // Returns the live settings object, so changes made through it affect these options and
        // every builder built from them.
        return saveSettings;
    }

    final tika.words.internal.PdfOptionsBuilder toInternalOptions(Document document)
    {
        // Builds a new builder on each call. The primitive option values are read at call time, so
        // later changes to them do not reach a builder already built.
        tika.words.internal.PdfOptionsBuilder builder = new tika.words.internal.PdfOptionsBuilder(
                document.getDocumentProperties()
        );

        builder.setOutlineOptions(getOutlineOptions().toInternal());
        builder.setTextCompression(NodeUtils.toInternalTextCompression(textCompression));
        builder.setSaveSettings(saveSettings); // The settings object is shared, not cloned.
        builder.setJpegQuality(getJpegQuality());
        builder.setDownsampleOptions(getDownsampleOptions().toInternal());
        builder.setEmbedFullFonts(embedFullFonts);
        builder.setFontEmbeddingMode(NodeUtils.toInternalFontEmbeddingMode(fontEmbeddingMode));
        builder.setUseCoreFonts(useCoreFonts);
        builder.setCustomPropertiesExport(NodeUtils.toInternalCustomPropertiesExport(getCustomPropertiesExport()));
        builder.setMetafileRenderingOptions(getMetafileRenderingOptions().toInternal(document, getOptimizeOutput()));
        builder.setOpenHyperlinksInNewWindow(openHyperlinksInNewWindow);
        builder.setPageMode(NodeUtils.toInternalPageMode(getPageMode()));
        // Uses isDocumentStructureRequired rather than the raw flag, so the compliance level can
        // force structure export.
        builder.setExportDocumentStructure(isDocumentStructureRequired());
        builder.setImageColorSpaceExportMode(NodeUtils.toInternalImageColorSpaceExportMode(getImageColorSpaceExportMode()));
        builder.setPreblendImages(preblendImages);
        builder.setDisplayDocTitle(displayDocTitle);
        builder.setEscapeUri(escapeUri);
        builder.setAdditionalTextPositioning(additionalTextPositioning);
        builder.setInterpolateImages(interpolateImages);
        // Encryption and signature are set only when configured; a null value leaves the builder
        // without them.
        if (encryptionDetails != null)
            builder.setEncryptionDetails(encryptionDetails.toEncryptionDetailsData());
        if (digitalSignatureDetails != null)
            builder.setDigitalSignatureDetails(digitalSignatureDetails.toSignatureDetailsData());

        // Zoom settings are passed only for a behavior other than NONE; otherwise zoomFactor is
        // ignored. The percentage becomes a fraction, so 75 is passed as 0.75f.
        if (getZoomBehavior() != PdfZoomBehavior.NONE)
        {
            builder.setZoomSpecified(true);
            builder.setZoomBehavior(NodeUtils.toInternalZoomBehavior(zoomBehavior));
            builder.setZoomFactor(getZoomFactor() / 100.0f);
        }

        builder.setImageCompression(NodeUtils.toInternalImageCompression(getImageCompression()));

        // Wraps the warning callback that the document holds at build time.
        builder.setWarningCallback(new WarningCallbackAdapter(document.getWarningCallback()));

        return builder;
    }

    protected Object memberwiseClone() {
        try {
            // Object.clone throws this only for classes that are not Cloneable, and this class is.
            // The checked exception is rethrown unchecked.
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private PdfDigitalSignatureDetails digitalSignatureDetails;
    private tika.words.internal.PdfCompliance saveSettings;
    private int textCompression ;
    private boolean preserveFormFields ;
    private boolean createNoteHyperlinks ;
    private boolean embedFullFonts ;
    private PdfEncryptionDetails encryptionDetails;
    private int fontEmbeddingMode ;
    private boolean useCoreFonts ;
    private int customPropertiesExport ;
    private int zoomBehavior ;
    private int zoomFactor;
    private int imageCompression ;
    private boolean openHyperlinksInNewWindow;
    private OutlineOptions outlineOptions;;
    private boolean exportDocumentStructure;
    private boolean useBookFoldPrintingSettings;
    private DownsampleOptions downsampleOptions;
    private int pageMode ;
    private int imageColorSpaceExportMode ;
    private boolean preblendImages ;
    private boolean displayDocTitle;
    private boolean escapeUri ;
    private int headerFooterBookmarksExportMode ;
    private boolean additionalTextPositioning ;
    private boolean interpolateImages;

    {
        // Per-instance defaults. Each new instance creates its own compliance, outline and
        // downsample objects.
        saveSettings = new tika.words.internal.PdfCompliance();
        textCompression = PdfTextCompression.FLATE;
        fontEmbeddingMode = 0;
        customPropertiesExport = 0;
        zoomBehavior = PdfZoomBehavior.NONE;
        imageCompression = 0;
        outlineOptions = new OutlineOptions();
        downsampleOptions = new DownsampleOptions();
        pageMode = 1;
        imageColorSpaceExportMode = 0;
        // Defaults to true, as the deprecated getter documents.
        escapeUri = true;
        headerFooterBookmarksExportMode = 2;
    }
}
