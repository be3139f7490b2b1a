package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.PdfCompliance;
import com.drarorel.tika.asp.words.internal.PdfSaver;
import java.util.Map;

/**
 *  Allows to control how the document is rendered into PDF format.
 */
public class PdfSaveOptions extends FixedPageSaveOptions implements Cloneable {
    /**
     *  Gets the settings that specify how to save headings to Outlines element.
     */
    public OutlineOptions getOutlineOptions() {
        return outlineOptions;
    }

    @Override
    final boolean getCreateOutlinesForHeadingsInTables() {
        // The outline options field is initialised and this class never replaces it, so it is not
        // null here.
        return getOutlineOptions().getCreateOutlinesForHeadingsInTables();
    }

    /**
     *  Gets a value determining whether the textual content of the document should be compressed.
     *  Default value is <see cref="PdfTextCompression.Flate"/>.
     */
    public int getTextCompression() {
        return textCompression;
    }

    /**
     *  Sets a value determining whether the textual content of the document should be compressed.
     *  Default value is <see cref="PdfTextCompression.Flate"/>.
     * <param name="value">The textual content compression type.</param>
     */
    public void setTextCompression(int value) {
        textCompression = value;
    }

    /**
     *  Gets a value that determines the quality of JPEG images inside PDF document.
     *  Default value is <c>100</c>.
     */
    @Override
    public int getJpegQuality() {
        return super.getJpegQuality();
    }

    /**
     *  Sets a value that determines the quality of JPEG images inside PDF document.
     *  Default value is <c>100</c>.
     * <param name="value">JPEG quality value.</param>
     */
    @Override
    public void setJpegQuality(int value) {
        super.setJpegQuality(value);
    }

    /**
     *  Gets a value determining whether all preexisting 3rd party PDF form fields
     *  in the document should be preserved on export.
     */
    public boolean getPreserveFormFields() {
        return preserveFormFields;
    }

    /**
     *  Sets a value determining whether all preexisting 3rd party PDF form fields
     *  in the document should be preserved on export.
     * <param name="value">True if form fields must be preserved; otherwise false.</param>
     */
    public void setPreserveFormFields(boolean value) {
        preserveFormFields = value;
    }

    /**
     *  Gets a value determining whether hyperlinks to notes should be created.
     */
    public boolean getCreateNoteHyperlinks() {
        return createNoteHyperlinks;
    }

    /**
     *  Sets a value determining whether hyperlinks to notes should be created.
     */
    public void setCreateNoteHyperlinks(boolean value) {
        createNoteHyperlinks = value;
    }

    /**
     *  Specifies encryption details for PDF protection.
     */
    public PdfEncryptionDetails getEncryptionDetails() {
        return encryptionDetails;
    }

    /**
     *  Specifies encryption details for PDF protection.
     */
    public void setEncryptionDetails(PdfEncryptionDetails value) {
        encryptionDetails = value;
    }

    /**
     *  Gets details required for signing PDF document.
     */
    public PdfDigitalSignatureDetails getDigitalSignatureDetails() {
        return digitalSignatureDetails;
    }

    /**
     *  Sets details required for signing PDF document.
     */
    public void setDigitalSignatureDetails(PdfDigitalSignatureDetails value) {
        digitalSignatureDetails = value;
    }

    /**
     *  Gets an instance of the <see cref="PdfSaveOptions"/> class with the same properties as the current object.
     */
    public PdfSaveOptions deepClone() {
        // Casts the result of clone(), then gives the copy its own compliance, outline and
        // downsample options; the encryption and signature details set by the caller are shared.
        PdfSaveOptions copy = (PdfSaveOptions) memberwiseClone();
        copy.internalOptions = new PdfCompliance();
        copy.internalOptions.setCompliance(internalOptions.getCompliance());
        copy.outlineOptions = new OutlineOptions();
        copy.outlineOptions.setCreateMissingOutlineLevels(outlineOptions.getCreateMissingOutlineLevels());
        copy.outlineOptions.setHeadingsOutlineLevels(outlineOptions.getHeadingsOutlineLevels());
        copy.outlineOptions.setExpandedOutlineLevels(outlineOptions.getExpandedOutlineLevels());
        copy.outlineOptions.setDefaultBookmarksOutlineLevel(outlineOptions.getDefaultBookmarksOutlineLevel());
        copy.outlineOptions.setCreateOutlinesForHeadingsInTables(outlineOptions.getCreateOutlinesForHeadingsInTables());
        for (Map.Entry<String, Integer> item : outlineOptions.getBookmarksOutlineLevels())
            copy.outlineOptions.getBookmarksOutlineLevels().add(item.getKey(), item.getValue());
        copy.downsampleOptions = new DownsampleOptions();
        copy.downsampleOptions.setDownsampleImages(downsampleOptions.getDownsampleImages());
        copy.downsampleOptions.setResolution(downsampleOptions.getResolution());
        copy.downsampleOptions.setResolutionThreshold(downsampleOptions.getResolutionThreshold());
        return copy;
    }

    /**
     *  Gets a value determining whether full or subset TrueType fonts should be embedded
     *  into the generated PDF document.
     *  <p> Default value is <c>false</c>.</p>
     */
    public boolean getEmbedFullFonts() {
        return embedFullFonts;
    }

    /**
     *  Sets a value determining whether full or subset TrueType fonts should be embedded
     *  into the generated PDF document.
     *  <p> Default value is <c>false</c>.</p>
     * <param name="value">Indicates whether to embed full fonts.</param>
     */
    public void setEmbedFullFonts(boolean value) {
        embedFullFonts = value;
    }

    /**
     *  Specifies if and how fonts should be embedded into the PDF document.
     */
    public int getFontEmbeddingMode() {
        return fontEmbeddingMode;
    }

    /**
     *  Specifies if and how fonts should be embedded into the PDF document.
     */
    public void setFontEmbeddingMode(int value) {
        fontEmbeddingMode = value;
    }

    /**
     *  Gets a value determining that built-in or non-embedded Type1 fonts should be replaced with
     *  "Core font" records that do not include actual font data.
     *  Default value is <c>false</c>.
     */
    public boolean getUseCoreFonts() {
        return useCoreFonts;
    }

    /**
     *  Sets a value determining that built-in or non-embedded Type1 fonts should be replaced with
     *  "Core font" records that do not include actual font data.
     *  Default value is <c>false</c>.
     * <param name="value">The value indicating whether to use core fonts.</param>
     */
    public void setUseCoreFonts(boolean value) {
        useCoreFonts = value;
    }

    /**
     *  Allows to specify how custom document properties
     *  which exceed PDF capabilities are handled.
     */
    public int getCustomPropertiesExport() {
        return customPropertiesExport;
    }

    /**
     *  Allows to specify how custom document properties
     *  which exceed PDF capabilities are handled.
     * <param name="value">Specifies how custom
     *  document properties which exceed PDF capabilities are handled.</param>
     */
    public void setCustomPropertiesExport(int value) {
        customPropertiesExport = value;
    }

    /**
     *  Specifies the initial scaling of a document pages in a viewer application.
     */
    public int getZoomBehavior() {
        return zoomBehavior;
    }

    /**
     *  Specifies the initial scaling of a document pages in a viewer application.
     */
    public void setZoomBehavior(int value) {
        zoomBehavior = value;
    }

    /**
     *  Gets an initial scaling of the document in a viewer application, in percents.
     *  Used when <see cref="ZoomBehavior"/> is set.
     */
    public int getZoomFactor() {
        return zoomFactor;
    }

    /**
     *  Sets an initial scaling of the document in a viewer application.
     * <param name="value">
     *  The initial scaling for a document viewer in percents. Must not be negative.
     *  </param>
     */
    public void setZoomFactor(int value) {
        // Zero is accepted; only negative percentages are rejected. createSaver divides by 100, so
        // 150 becomes a scale of 1.5.
        if (value < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" +
                    "Parameter name: value");
        }
        zoomFactor = value;
    }

    /**
     *  Determines the compression type to use on images.
     */
    public int getImageCompression() {
        return imageCompression;
    }

    /**
     *  Sets the compression type to use on images.
     * <param name="value">Image compression type.</param>
     */
    public void setImageCompression(int value) {
        imageCompression = value;
    }

    /**
     *  When set to true opens a PDF document hyperlink in a new window.
     *  Default value is false.
     */
    public boolean getOpenHyperlinksInNewWindow() {
        return openHyperlinksInNewWindow;
    }

    /**
     *  Sets a value that indicates whether PDF document hyperlinks should be opened in a new window.
     * <param name="value">Open hyperlinks in a new window.</param>
     */
    public void setOpenHyperlinksInNewWindow(boolean value) {
        openHyperlinksInNewWindow = value;
    }

    /**
     *  When set to true exports a logical structure of the document to PDF.
     *  Default value is false.
     *  Even if this property is false a logical structure will be exported if the compliance
     *  requires it.
     */
    public boolean getExportDocumentStructure() {
        return exportDocumentStructure;
    }

    /**
     *  When set to true exports a logical structure of the document to PDF.
     *  Default value is false.
     *  Even if this property is false a logical structure will be exported if the compliance
     *  requires it.
     * <param name="value">When set to true exports a logical structure of the document to PDF.</param>
     */
    public void setExportDocumentStructure(boolean value) {
        exportDocumentStructure = value;
    }

    /**
     *  Gets a value determining whether to apply book fold printing settings.
     *  Default value is false.
     */
    public boolean getUseBookFoldPrintingSettings() {
        return useBookFoldPrintingSettings;
    }

    /**
     *  Sets a value determining whether to apply book fold printing settings.
     *  Default value is false.
     * <param name="value">Whether to apply book fold printing settings.</param>
     */
    public void setUseBookFoldPrintingSettings(boolean value) {
        useBookFoldPrintingSettings = value;
    }

    /**
     *  Gets options for changing the resolution and compression of images.
     */
    public DownsampleOptions getDownsampleOptions() {
        return downsampleOptions;
    }

    /**
     *  Sets options for changing the resolution and compression of images.
     */
    public void setDownsampleOptions(DownsampleOptions value) {
        // createSaver calls toSettings on this object without a null check, so null is rejected
        // here instead.
        if (value == null) {
            throw new NullPointerException("value");
        }
        downsampleOptions = value;
    }

    /**
     *  Specifies on how an external PDF document should be opened by a PDF viewer application.
     */
    public int getPageMode() {
        return pageMode;
    }

    /**
     *  Specifies on how an external PDF document should be opened by a PDF viewer application.
     */
    public void setPageMode(int value) {
        pageMode = value;
    }

    /**
     *  Determines how image color space is handled on export.
     */
    public int getImageColorSpaceExportMode() {
        return imageColorSpaceExportMode;
    }

    /**
     *  Determines how image color space is handled on export.
     */
    public void setImageColorSpaceExportMode(int value) {
        imageColorSpaceExportMode = value;
    }

    final boolean shouldExportDocumentStructure() {
        // Structure is exported when the flag is set. It is also exported whenever isPdfA1a()
        // reports that compliance, even with the flag off.
        return internalOptions.isPdfA1a() || exportDocumentStructure;
    }

    /**
     *  Gets a value determining whether images should be preblended.
     *  Default value is false.
     */
    public boolean getPreblendImages() {
        return preblendImages;
    }

    /**
     *  Sets a value determining whether images should be preblended.
     *  Default value is false.
     */
    public void setPreblendImages(boolean value) {
        preblendImages = value;
    }

    /**
     *  Gets a value determining whether the title of the document should be displayed in the title bar.
     *  Default value is false.
     */
    public boolean getDisplayDocTitle() {
        return displayDocTitle;
    }

    /**
     *  Sets a value determining whether the title of the document should be displayed in the title bar.
     *  Default value is false.
     */
    public void setDisplayDocTitle(boolean value) {
        displayDocTitle = value;
    }

    /**
     *  Determines how DrawingML effects (shadow, glow, reflection and so on) are rendered.
     *  When the compliance does not allow the configured mode, mode 1 is returned.
     */
    @Override
    public int getDmlEffectsRenderingMode() {
        // Returns mode 1 whenever isPdf15Or17() is false. The setter still stores the requested
        // value, so that value comes back once the compliance allows it.
        return internalOptions.isPdf15Or17() ? super.getDmlEffectsRenderingMode() : 1;
    }

    /**
     *  Determines how DrawingML effects (shadow, glow, reflection and so on) are rendered.
     */
    @Override
    public void setDmlEffectsRenderingMode(int value) {
        super.setDmlEffectsRenderingMode(value);
    }

    /**
     *  Allows to specify whether hyperlink URIs should be escaped. Default is true.
     */
    @Deprecated
    public boolean getEscapeUri() {
        // Deprecated but still used: createSaver passes it to the saver, and it defaults to true.
        return escapeUri;
    }

    /**
     *  Allows to specify whether hyperlink URIs should be escaped. Default is true.
     */
    @Deprecated
    public void setEscapeUri(boolean value) {
        escapeUri = value;
    }

    /**
     *  Header/footer bookmarks export mode. Header/footer bookmarks are exported to PDF outline entries.
     */
    public int getHeaderFooterBookmarksExportMode() {
        return headerFooterBookmarksExportMode;
    }

    /**
     *  Header/footer bookmarks export mode. Header/footer bookmarks are exported to PDF outline entries.
     */
    public void setHeaderFooterBookmarksExportMode(int value) {
        headerFooterBookmarksExportMode = value;
    }

    /**
     *  Allows to specify the more precise algorithm for text positioning.
     */
    public boolean getAdditionalTextPositioning() {
        return additionalTextPositioning;
    }

    /**
     *  Allows to specify the more precise algorithm for text positioning.
     */
    public void setAdditionalTextPositioning(boolean value) {
        additionalTextPositioning = value;
    }

    /**
     *  Specifies if image interpolation should be performed by a viewer application.
     */
    public boolean getInterpolateImages() {
        return interpolateImages;
    }

    /**
     *  Specifies if image interpolation should be performed by a viewer application.
     */
    public void setInterpolateImages(boolean value) {
        interpolateImages = value;
    }

    /**
     *  Gets a value indicating compliance with the required standard.
     */
    public int getCompliance() {
        // Compliance is kept only in internalOptions, in internal form. Both accessors convert
        // through NodeUtils on each call, so there is no public copy to keep in sync.
        return NodeUtils.toPublicCompliance(internalOptions.getCompliance());
    }

    /**
     *  Sets a value indicating compliance with the required standard.
     */
    public void setCompliance(int value) {
        internalOptions.setCompliance(NodeUtils.toInternalCompliance(value));
    }

    final PdfCompliance getInternalOptions() {
        return internalOptions;
    }

    /**
     * Builds a saver from the option values as they are at call time. Public int constants are
     * converted through NodeUtils before they are handed over.
     */
    final PdfSaver createSaver(Document document) {
        PdfSaver pdfSaver = new PdfSaver(document.getCustomProperties());
        pdfSaver.setOutlineOptions(getOutlineOptions().copyToInternal());
        pdfSaver.setTextCompression(NodeUtils.toInternalTextCompression(textCompression));
        // The saver receives this instance's compliance object itself rather than a converted
        // value.
        pdfSaver.setComplianceOptions(internalOptions);
        pdfSaver.setJpegQuality(getJpegQuality());
        // Cannot be null here, because the field starts initialised and setDownsampleOptions
        // rejects null.
        pdfSaver.setDownsampleOptions(getDownsampleOptions().toSettings());
        pdfSaver.setEmbedFullFonts(embedFullFonts);
        pdfSaver.setFontEmbeddingMode(NodeUtils.toInternalFontEmbeddingMode(fontEmbeddingMode));
        pdfSaver.setUseCoreFonts(useCoreFonts);
        pdfSaver.setCustomPropertiesExport(NodeUtils.toInternalCustomPropertiesExport(getCustomPropertiesExport()));
        pdfSaver.setMetafileRenderingOptions(getMetafileRenderingOptions().createRenderingOptions(document, getOptimizeOutput()));
        pdfSaver.setOpenHyperlinksInNewWindow(openHyperlinksInNewWindow);
        pdfSaver.setPageMode(NodeUtils.toInternalPageMode(getPageMode()));
        // Passes the combined result, so PDF/A-1a compliance forces structure export even when
        // exportDocumentStructure is false.
        pdfSaver.setExportDocumentStructure(shouldExportDocumentStructure());
        pdfSaver.setImageColorSpaceExportMode(NodeUtils.toInternalImageColorSpaceExportMode(getImageColorSpaceExportMode()));
        pdfSaver.setPreblendImages(preblendImages);
        pdfSaver.setDisplayDocTitle(displayDocTitle);
        pdfSaver.setEscapeUri(escapeUri);
        pdfSaver.setAdditionalTextPositioning(additionalTextPositioning);
        pdfSaver.setInterpolateImages(interpolateImages);

        // Encryption and signing are configured only when their details were supplied. toInternal
        // throws IllegalStateException here for an unknown algorithm value.
        if (encryptionDetails != null) {
            pdfSaver.setEncryptionOptions(encryptionDetails.toInternal());
        }
        if (digitalSignatureDetails != null) {
            pdfSaver.setDigitalSignatureDetails(digitalSignatureDetails.createInternalDetails());
        }

        // The default zoomBehavior of 0 skips all three zoom settings, so zoomFactor is ignored
        // then. The factor is in percent: 75 becomes 0.75f.
        if (getZoomBehavior() != 0) {
            pdfSaver.setUseZoom(true);
            pdfSaver.setZoomBehavior(NodeUtils.toInternalZoomBehavior(zoomBehavior));
            pdfSaver.setZoomFactor(getZoomFactor() / 100.0f);
        }
        pdfSaver.setImageCompression(NodeUtils.toInternalImageCompression(getImageCompression()));

        // The document's own callback is wrapped in an adapter before it reaches the saver.
        pdfSaver.setWarningCallback(new WarningCallbackAdapter(document.getWarningCallback()));

        return pdfSaver;
    }

    /**
     *  Saves the document to PDF format.
     */
    @Override
    public int getSaveFormat() {
        // The save format for this options type is fixed at 40.
        return SaveFormat.PDF;
    }

    @Override public void setSaveFormat(int value) {
        // Only 40 is accepted, and nothing is stored; any other value throws.
        if (value != 40) {
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    public PdfSaveOptions() {
        // Sets the documented default of 100 through the overridden setter, which forwards to the
        // superclass.
        setJpegQuality(100);
    }

    /**
     * Holds the compliance setting read by getCompliance, setCompliance,
     * shouldExportDocumentStructure, getDmlEffectsRenderingMode and createSaver.
     */
    private PdfCompliance internalOptions = new PdfCompliance();
    private int textCompression = PdfTextCompression.FLATE;
    private boolean preserveFormFields;
    private boolean createNoteHyperlinks;
    private boolean embedFullFonts;
    private PdfEncryptionDetails encryptionDetails;
    private PdfDigitalSignatureDetails digitalSignatureDetails;
    private int fontEmbeddingMode = PdfFontEmbeddingMode.EMBED_ALL;
    private boolean useCoreFonts;
    private int customPropertiesExport = 0;
    /**
     * 0 means no zoom is applied; see createSaver.
     */
    private int zoomBehavior = 0;
    /**
     * The default of 0 has no effect while zoomBehavior is 0.
     */
    private int zoomFactor;
    private int imageCompression = PdfImageCompression.AUTO;
    private boolean openHyperlinksInNewWindow;
    private OutlineOptions outlineOptions = new OutlineOptions();
    private boolean exportDocumentStructure;
    private boolean useBookFoldPrintingSettings;
    private DownsampleOptions downsampleOptions = new DownsampleOptions();
    private int pageMode = 1;
    private int imageColorSpaceExportMode = PdfImageColorSpaceExportMode.AUTO;
    private boolean preblendImages;
    private boolean displayDocTitle;
    private boolean escapeUri = true;
    private int headerFooterBookmarksExportMode = 2;
    private boolean additionalTextPositioning;
    private boolean interpolateImages;

    /**
     * This class implements Cloneable. Any CloneNotSupportedException is rethrown as
     * IllegalStateException, so deepClone needs no throws clause.
     */
    protected Object memberwiseClone(){
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
