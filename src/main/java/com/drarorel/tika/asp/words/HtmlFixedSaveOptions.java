/*
 * Holds the settings for saving a document as fixed-layout HTML, and turns them into a configured
 * internal HtmlSaver. Callers set fields through the public setters, and `buildHtmlSaver` then
 * reads every setting once, converting or checking some of them on the way. Page margins, the
 * encoding and the save format are checked when they are set. The page horizontal alignment is
 * stored unchecked and only rejected when the saver is built. Callbacks from the document and from
 * these options are wrapped in adapters before the saver receives them.
 */
package com.drarorel.tika.asp.words;

import java.nio.charset.Charset;

public class HtmlFixedSaveOptions extends FixedPageSaveOptions {
    private boolean showPageBorder = true;
    /**
     * Stored as given; only 0, 1 or 2 get past `validatePageAlignment` when the saver is built.
     */
    private int pageHorizontalAlignment = 1;
    /**
     * Kept non-negative by `setPageMargins`; the default of 10.0 is passed to the saver unchanged.
     */
    private double pageMargins = 10.0;
    private String resourcesFolder;
    private String resourcesFolderAlias;
    private boolean exportEmbeddedImages;
    private boolean exportEmbeddedFonts;
    private boolean exportEmbeddedCss;
    private boolean exportEmbeddedSvg = true;
    /**
     * Stored as a raw int and converted by `NodeUtils.toFontFormat` only when the saver is built.
     */
    private int fontFormat = 0;
    private String cssClassNamesPrefix = "aw";
    private IResourceSavingCallback resourceSavingCallback;
    private boolean exportFormFields;
    private boolean optimizeOutput = true;
    /**
     * Set to a non-null value by the initializer and by `storeEncoding`, so the saver receives a
     * non-null encoding unless the setter throws.
     */
    private com.drarorel.tika.asp.words.internal.Encodings encoding = new com.drarorel.tika.asp.words.internal.DefaultCharsetWrapper(true);
    private boolean useTargetMachineFonts = false;
    private boolean saveFontFaceCssSeparately;

    /**
     * Builds a new saver from the current field values; later changes to these options reach only
     * savers built afterwards. It can throw through `validatePageAlignment` before any saver is
     * returned.
     */
    final com.drarorel.tika.asp.words.internal.HtmlSaver buildHtmlSaver(Document doc) {
        com.drarorel.tika.asp.words.internal.HtmlSaver saver;
        (saver = new com.drarorel.tika.asp.words.internal.HtmlSaver(doc.getCustomProperties())).setPrettyFormat(super.getPrettyFormat());
        saver.setExportEmbeddedImages(exportEmbeddedImages);
        saver.setExportEmbeddedFonts(exportEmbeddedFonts);
        saver.setFontFormat(NodeUtils.toFontFormat(fontFormat));
        saver.setExportEmbeddedCss(exportEmbeddedCss);
        saver.setExportEmbeddedSvg(exportEmbeddedSvg);
        saver.setJpegQuality(getJpegQuality());
        saver.setShowPageBorder(showPageBorder);
        saver.setPageHorizontalAlignment(validatePageAlignment(pageHorizontalAlignment));
        saver.setPageMargins(pageMargins);
        // Metafile rendering options are created for this particular document, taking
        // `getOptimizeOutput()` into account.
        saver.setMetafileRenderingOptions(getMetafileRenderingOptions().createRenderingOptions(doc, getOptimizeOutput()));
        saver.setResourcesFolder(resourcesFolder);
        saver.setResourcesFolderAlias(resourcesFolderAlias);
        // The prefix goes through `ensureSuffix` with '.' instead of reaching the saver as stored.
        saver.setCssClassNamesPrefix(com.drarorel.tika.asp.words.internal.MessageFormatter.ensureSuffix(cssClassNamesPrefix, '.'));
        // The document's own warning callback and this object's resource callback are both
        // wrapped; the resource adapter also gets the document.
        saver.setWarningCallback(new WarningCallbackAdapter(doc.getWarningCallback()));
        saver.setResourceSavingCallback(new ResourceSavingAdapter(doc, getResourceSavingCallback()));
        saver.setEncoding(encoding);
        saver.setUseTargetMachineFonts(useTargetMachineFonts);
        saver.setSaveFontFaceCssSeparately(saveFontFaceCssSeparately);
        return saver;
    }

    /**
     * Returns the value unchanged when it is 0, 1 or 2. Any other value, for example 3 or -1,
     * throws `IllegalArgumentException`.
     */
    private static int validatePageAlignment(int value) {
        switch (value) {
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
            default: {
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
            }
        }
    }

    @Override
    public int getSaveFormat() {
        return SaveFormat.HTML_FIXED;
    }

    @Override
    public void setSaveFormat(int value) {
        // Any value other than 45 throws. For 45 nothing is stored, and `getSaveFormat` keeps
        // returning its constant.
        if (value != 45) {
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    public boolean getShowPageBorder() {
        return showPageBorder;
    }

    public void setShowPageBorder(boolean value) {
        showPageBorder = value;
    }

    public int getPageHorizontalAlignment() {
        return pageHorizontalAlignment;
    }

    public void setPageHorizontalAlignment(int value) {
        pageHorizontalAlignment = value;
    }

    public double getPageMargins() {
        return pageMargins;
    }

    public void setPageMargins(double value) {
        // A negative margin such as -1.0 throws and leaves the previous margin in place; 0.0 is
        // accepted.
        if (value < 0.0)
            throw new IllegalArgumentException("value");
        pageMargins = value;
    }

    public String getResourcesFolder() {
        return resourcesFolder;
    }

    public void setResourcesFolder(String value) {
        resourcesFolder = value;
    }

    public String getResourcesFolderAlias() {
        return resourcesFolderAlias;
    }

    public void setResourcesFolderAlias(String value) {
        resourcesFolderAlias = value;
    }

    public boolean getExportEmbeddedImages() {
        return exportEmbeddedImages;
    }

    public void setExportEmbeddedImages(boolean value) {
        exportEmbeddedImages = value;
    }

    public boolean getExportEmbeddedFonts() {
        return exportEmbeddedFonts;
    }

    public void setExportEmbeddedFonts(boolean value) {
        exportEmbeddedFonts = value;
    }

    public boolean getExportEmbeddedCss() {
        return exportEmbeddedCss;
    }

    public void setExportEmbeddedCss(boolean value) {
        exportEmbeddedCss = value;
    }

    public boolean getExportEmbeddedSvg() {
        return exportEmbeddedSvg;
    }

    public void setExportEmbeddedSvg(boolean value) {
        exportEmbeddedSvg = value;
    }

    public int getFontFormat() {
        return fontFormat;
    }

    public void setFontFormat(int value) {
        fontFormat = value;
    }

    public String getCssClassNamesPrefix() {
        return cssClassNamesPrefix;
    }

    public void setCssClassNamesPrefix(String value) {

        cssClassNamesPrefix = value;
    }

    public IResourceSavingCallback getResourceSavingCallback() {
        return resourceSavingCallback;
    }

    public void setResourceSavingCallback(IResourceSavingCallback value) {
        resourceSavingCallback = value;
    }

    public Charset getEncoding() {
        // Converts the stored internal encoding back into a `Charset` on each call.
        return com.drarorel.tika.asp.words.internal.Encodings.toCharset(encoding);
    }

    /**
     * Rejects null with `NullPointerException`, so the previous encoding stays in place if the
     * conversion yields null.
     */
    private void storeEncoding(com.drarorel.tika.asp.words.internal.Encodings value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        this.encoding = value;
    }

    /**
     * The `Charset` is converted to the internal encoding type first, and only that result is
     * checked for null.
     */
    public void setEncoding(Charset value) {
        this.storeEncoding(com.drarorel.tika.asp.words.internal.Encodings.fromCharset(value));
    }

    public boolean getExportFormFields() {
        return exportFormFields;
    }

    public void setExportFormFields(boolean value) {
        exportFormFields = value;
    }

    @Override
    public boolean getOptimizeOutput() {
        return optimizeOutput;
    }

    @Override
    public void setOptimizeOutput(boolean value) {
        optimizeOutput = value;
    }

    public boolean getUseTargetMachineFonts() {
        return useTargetMachineFonts;
    }

    public void setUseTargetMachineFonts(boolean value) {
        useTargetMachineFonts = value;
    }

    public boolean getSaveFontFaceCssSeparately() {
        return saveFontFaceCssSeparately;
    }

    public void setSaveFontFaceCssSeparately(boolean value) {
        saveFontFaceCssSeparately = value;
    }
}
