package tika.words;

import tika.words.internal.ArgumentCheck;
import tika.words.internal.DefaultTextEncoding;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

import java.nio.charset.Charset;

/**
 * <p>Allows to specify additional options when saving a document into HTML format.</p>
 */
public class HtmlSaveOptions extends SaveOptions implements Cloneable{

    /**
     * <p>Initializes a new instance of the HtmlSaveOptions class.</p>
     */
    public HtmlSaveOptions() {
        // Format 50 is the default. checkAndSetSaveFormat accepts only 50, 51 and 52.
        this(50);
    }

    /**
     * <p>Initializes a new instance of the HtmlSaveOptions class using the specified save format.</p>
     *
     * @param saveFormat The HTML save format.
     */
    public HtmlSaveOptions(int saveFormat) {
        // imageSettings must exist before anything else, because the image, metafile and
        // resolution accessors all read through it. pageWidth holds the metafile format and
        // pageHeight the resolution in dpi.
        this.imageSettings = new ImageSaveState();
        this.imageSettings.pageWidth = HtmlMetafileFormat.PNG;
        this.imageSettings.scaleToShapeSize = true;
        this.imageSettings.pageHeight = 96;
        this.imageSettings.exportAsBase64 = false;
        this.imageSettings.scale = 1f;
        // Roundtrip information is on by default for format 50. Formats 51 and 52 turn it off
        // below.
        this.exportRoundtripInformation = true;

        // Throws for anything outside 50 to 52, so the switch below only ever sees a valid format.
        this.checkAndSetSaveFormat(saveFormat);
        switch (saveFormat) {
            // Format 52 also sets headers/footers mode 0, CSS type 2 and split criteria 8, then
            // falls into 51 to disable roundtrip information.
            case 52:
                this.setExportHeadersFootersMode(0);
                this.setCssStyleSheetType(2);
                this.setDocumentSplitCriteria(8);
                // falls through
            case 51:
                this.exportRoundtripInformation = false;
                break;
            default:
                break;
        }
    }

    /**
     * <p>Creates the especial instance of {@link HtmlSaveOptions} for the Web environment. It sets the following properties:</p>
     * <p>-ExportImagesAsBase64 = true;</p>
     * <p>-CssStyleSheetType = 0;</p>
     * <p>-ExportFontResources = false;</p>
     * <p>-ExportRoundtripInformation = false;</p>
     *
     * @return {@link HtmlSaveOptions} instance.
     */
    static HtmlSaveOptions createWebOptions() {
        // Starts from the format 50 defaults before the web-specific overrides are applied.
        HtmlSaveOptions webOptions = new HtmlSaveOptions();
        webOptions.setExportImagesAsBase64(true);
        webOptions.setCssStyleSheetType(0);
        webOptions.setExportFontResources(false);
        webOptions.setExportRoundtripInformation(false);

        return webOptions;
    }

    /**
     * <p>Gets the file type format.</p>
     */
    @Override
    public int getSaveFormat() {
        return this.saveFormat;
    }

    /**
     * <p>Sets the file type format.</p>
     *
     * @param value The new value.
     */
    @Override
    public void setSaveFormat(int value) {
        this.checkAndSetSaveFormat(value);
    }

    /**
     * <p>Returns true when saving to HTML with a document split criteria set.</p>
     */
    @Override
    final boolean supportsPageLayout() {
        // True only for format 50 with a non-zero split criteria. Formats 51 and 52 always give
        // false, even though format 52 sets split criteria 8.
        return this.getSaveFormat() == 50
                && this.getDocumentSplitCriteria() != 0;
    }

    /**
     * <p>Returns copy of this options object.</p>
     */
    final HtmlSaveOptions copyOptions() {
        // The clone is shallow apart from imageSettings, which gets its own copy. The encoding
        // holder and the callbacks are shared with the original.
        HtmlSaveOptions copy = (HtmlSaveOptions) this.memberwiseClone();
        copy.imageSettings = this.imageSettings.copy();
        return copy;
    }

    /**
     * <p>Gets whether indent with negative padding for list is allowed.</p>
     */
    private boolean allowNegativeIndent;

    public boolean getAllowNegativeIndent() {
        return allowNegativeIndent;
    }

    public void setAllowNegativeIndent(boolean value) {
        allowNegativeIndent = value;
    }

    /**
     * <p>Gets name of the CSS style sheet file. The default value is an empty string.</p>
     */
    private String cssStyleSheetFileName = "";

    public String getCssStyleSheetFileName() {
        return cssStyleSheetFileName;
    }

    public void setCssStyleSheetFileName(String value) {
        // Null is rejected. The empty string is accepted and is the default.
        ArgumentCheck.checkNotNull((Object) value, "CssStyleSheetFileName");
        cssStyleSheetFileName = value;
    }

    /**
     * <p>Gets type of the CSS style sheet.</p>
     */
    private int cssStyleSheetType = 0;

    public int getCssStyleSheetType() {
        return cssStyleSheetType;
    }

    public void setCssStyleSheetType(int value) {
        cssStyleSheetType = value;
    }

    /**
     * <p>Gets the prefix of CSS class names that are added to generated HTML elements.
     * The default value is an empty string.</p>
     */
    private String cssClassNamePrefix = "";

    public String getCssClassNamePrefix() {
        return cssClassNamePrefix;
    }

    public void setCssClassNamePrefix(String value) {
        // Values for which hasChars is false skip the identifier check and are stored unchanged.
        // Any other value must be a valid CSS identifier.
        if (StringUtil.hasChars(value) && !WordsUtil.isValidCssIdentifier(value)) {
            throw new IllegalArgumentException("The class name prefix must be a valid CSS identifier.");
        }
        cssClassNamePrefix = value;
    }

    /**
     * <p>Gets or sets the a callback (delegate) object that allows to customize
     * saving of a document part.</p>
     */
    private IDocumentPartSavingCallback documentPartSavingCallback;

    public IDocumentPartSavingCallback getDocumentPartSavingCallback() {
        return documentPartSavingCallback;
    }

    public void setDocumentPartSavingCallback(IDocumentPartSavingCallback value) {
        documentPartSavingCallback = value;
    }

    /**
     * Gets or sets the callback that allows to customize
     * saving of CSS style sheets.
     */
    private ICssSavingCallback cssSavingCallback;

    public ICssSavingCallback getCssSavingCallback() {
        return cssSavingCallback;
    }

    public void setCssSavingCallback(ICssSavingCallback value) {
        cssSavingCallback = value;
    }

    private int documentSplitCriteria = 0;

    public int getDocumentSplitCriteria() {
        return documentSplitCriteria;
    }

    public void setDocumentSplitCriteria(int value) {
        documentSplitCriteria = value;
    }

    private int documentSplitHeadingLevel = 2;

    public int getDocumentSplitHeadingLevel() {
        return documentSplitHeadingLevel;
    }

    public void setDocumentSplitHeadingLevel(int value) {
        // The range check runs before the store, so a rejected level leaves the previous value in
        // place.
        ArgumentCheck.checkInRange(value, 0, 9, "DocumentSplitHeadingLevel");
        documentSplitHeadingLevel = value;
    }

    /**
     * getEncoding converts this holder to a Charset on every call rather than caching the result.
     */
    private TextEncoding encodingHolder = new DefaultTextEncoding(false);

    final TextEncoding getEncodingHolder() {
        return this.encodingHolder;
    }

    public Charset getEncoding() {
        return TextEncoding.toCharset(this.encodingHolder);
    }

    final void setEncodingHolder(TextEncoding value) {
        // The holder must never be null, because getEncoding and getEncodingHolder hand it on
        // directly.
        if (value == null) {
            throw new NullPointerException("value");
        }
        this.encodingHolder = value;
    }

    public void setEncoding(Charset value) {
        setEncodingHolder(TextEncoding.fromCharset(value));
    }

    /**
     * <p>Gets the level up to which headings are exported into EPUB navigation. Valid values are 0 to 9.
     * The default value is 3.</p>
     */
    private int epubNavigationMapLevel = 3;

    public int getEpubNavigationMapLevel() {
        return epubNavigationMapLevel;
    }

    public void setEpubNavigationMapLevel(int value) {
        ArgumentCheck.checkInRange(value, 0, 9, "EpubNavigationMapLevel");
        epubNavigationMapLevel = value;
    }

    /**
     * <p>Gets or sets a value determining whether standard document properties should be exported.</p>
     */
    private boolean exportDocumentProperties;

    public boolean getExportDocumentProperties() {
        return exportDocumentProperties;
    }

    public void setExportDocumentProperties(boolean value) {
        exportDocumentProperties = value;
    }

    /**
     * <p>Gets or sets a value indicating whether external font resources are generated into a separate file.</p>
     */
    private boolean exportFontResources;

    public boolean getExportFontResources() {
        return exportFontResources;
    }

    public void setExportFontResources(boolean value) {
        exportFontResources = value;
    }

    /**
     * <p>Gets whether font resources in HTML should be exported as base64.</p>
     */
    private boolean exportFontsAsBase64;

    public boolean getExportFontsAsBase64() {
        return exportFontsAsBase64;
    }

    public void setExportFontsAsBase64(boolean value) {
        exportFontsAsBase64 = value;
    }

    /**
     * <p>Gets or sets a value determining how to render page headers and footers.</p>
     */
    private int exportHeadersFootersMode = 1;

    public int getExportHeadersFootersMode() {
        return exportHeadersFootersMode;
    }

    public void setExportHeadersFootersMode(int value) {
        exportHeadersFootersMode = value;
    }

    /**
     * <p>Gets or sets whether images are exported as base64.</p>
     */
    public boolean getExportImagesAsBase64() {
        // Backed by imageSettings, so this value also appears in the object returned by
        // prepareImageOptions.
        return imageSettings.exportAsBase64;
    }

    public void setExportImagesAsBase64(boolean value) {
        imageSettings.exportAsBase64 = value;
    }

    /**
     * <p>Gets or sets a value determining whether language information should be exported.
     * The default value is false.</p>
     */
    private boolean exportLanguageInformation = false;

    public boolean getExportLanguageInformation() {
        return exportLanguageInformation;
    }

    public void setExportLanguageInformation(boolean value) {
        exportLanguageInformation = value;
    }

    /**
     * <p>Gets or sets a value determining how list number will be displayed in list item.</p>
     */
    private int exportListLabels;

    public int getExportListLabels() {
        return exportListLabels;
    }

    public void setExportListLabels(int value) {
        exportListLabels = value;
    }

    /**
     * <p>Gets or sets the format of images generated from metafiles.
     * The default value is {@link HtmlMetafileFormat#PNG}.</p>
     */
    public int getMetafileFormat() {
        // The metafile format is stored in imageSettings.pageWidth. The setter does not check it
        // against the HtmlMetafileFormat constants.
        return imageSettings.pageWidth;
    }

    public void setMetafileFormat(int value) {
        imageSettings.pageWidth = value;
    }

    /**
     * <p>Specifies whether page setup is exported. The default value for this property is false.</p>
     */
    private boolean exportPageSetup;

    public boolean getExportPageSetup() {
        return exportPageSetup;
    }

    public void setExportPageSetup(boolean value) {
        exportPageSetup = value;
    }

    /**
     * <p>Gets or sets a value determining whether page margins should be exported.</p>
     */
    private boolean exportPageMargins;

    public boolean getExportPageMargins() {
        return exportPageMargins;
    }

    public void setExportPageMargins(boolean value) {
        exportPageMargins = value;
    }

    /**
     * <p>Controls how the font size is rendered when the document is exported to Html.
     * True to export font sizes in a relative format; false to export absolute font sizes.
     * The default value is false.</p>
     */
    private boolean exportRelativeFontSize;

    public boolean getExportRelativeFontSize() {
        return exportRelativeFontSize;
    }

    public void setExportRelativeFontSize(boolean value) {
        exportRelativeFontSize = value;
    }

    /**
     * <p>Gets or sets a value determining whether text input form fields are exported as text.</p>
     */
    private boolean exportTextInputFormFieldAsText;

    public boolean getExportTextInputFormFieldAsText() {
        return exportTextInputFormFieldAsText;
    }

    public void setExportTextInputFormFieldAsText(boolean value) {
        exportTextInputFormFieldAsText = value;
    }

    /**
     * <p>Gets or sets whether text boxes are exported as SVG.</p>
     */
    public boolean getExportTextBoxAsSvg() {
        return imageSettings.exportTextBoxAsSvg;
    }

    public void setExportTextBoxAsSvg(boolean value) {
        imageSettings.exportTextBoxAsSvg = value;
    }

    /**
     * <p>Gets or sets a value determining whether drop-down form fields are exported as text.</p>
     */
    private boolean exportDropDownFormFieldAsText;

    public boolean getExportDropDownFormFieldAsText() {
        return exportDropDownFormFieldAsText;
    }

    public void setExportDropDownFormFieldAsText(boolean value) {
        exportDropDownFormFieldAsText = value;
    }

    /**
     * <p>Controls whether tables of contents (TOC) are rendered with page numbers when the document is exported to HTML/MHTML.</p>
     */
    private boolean exportTocPageNumbers;

    public boolean getExportTocPageNumbers() {
        return exportTocPageNumbers;
    }

    public void setExportTocPageNumbers(boolean value) {
        exportTocPageNumbers = value;
    }

    /**
     * <p> Gets or sets a value specifying whether to export XHTML Transitional.
     * The default value for this property is false.</p>
     */
    private boolean exportXhtmlTransitional;

    public boolean getExportXhtmlTransitional() {
        return exportXhtmlTransitional;
    }

    public void setExportXhtmlTransitional(boolean value) {
        exportXhtmlTransitional = value;
    }

    /**
     * Gets or sets a value specifying output HTML version.
     * The default value is {@link HtmlVersion#XHTML}.
     */
    private int htmlVersion = 0;

    public int getHtmlVersion() {
        return htmlVersion;
    }

    public void setHtmlVersion(int value) {
        htmlVersion = value;
    }

    /**
     * <p>Gets or sets whether information that is used to restore the original document
     * from the generated version is exported.</p>
     */
    private boolean exportRoundtripInformation;

    public boolean getExportRoundtripInformation() {
        return exportRoundtripInformation;
    }

    public void setExportRoundtripInformation(boolean value) {
        exportRoundtripInformation = value;
    }

    /**
     * <p>You can use this property to change the folder name where resources are saved.
     * The default value is the empty string.</p>
     */
    private String resourceFolder = "";

    public String getResourceFolder() {
        return resourceFolder;
    }

    public void setResourceFolder(String value) {
        ArgumentCheck.checkNotNull((Object) value, "ResourceFolder");
        resourceFolder = value;
    }

    /**
     * <p>You can use this property to change the folder name used in html resource references.
     * Default value is the empty string.</p>
     */
    private String resourceFolderAlias = "";

    public String getResourceFolderAlias() {
        return resourceFolderAlias;
    }

    public void setResourceFolderAlias(String value) {
        ArgumentCheck.checkNotNull((Object) value, "ResourceFolderAlias");
        resourceFolderAlias = value;
    }

    /**
     * <p>You can use this property to change the folder name where fonts are saved.
     * The default value is the empty string.</p>
     */
    private String fontsFolder = "";

    public String getFontsFolder() {
        return fontsFolder;
    }

    public void setFontsFolder(String value) {
        ArgumentCheck.checkNotNull((Object) value, "FontsFolder");
        fontsFolder = value;
    }

    /**
     * <p>You can use this property to change the folder name used in html font references.
     * Default value is the empty string.</p>
     */
    private String fontsFolderAlias = "";

    public String getFontsFolderAlias() {
        return fontsFolderAlias;
    }

    public void setFontsFolderAlias(String value) {
        ArgumentCheck.checkNotNull((Object) value, "FontsFolderAlias");
        fontsFolderAlias = value;
    }

    /**
     * <p>Controls the size threshold for font subsetting. Negative values are rejected.</p>
     */
    private int fontResourcesSubsettingSizeThreshold = 0;

    public int getFontResourcesSubsettingSizeThreshold() {
        return fontResourcesSubsettingSizeThreshold;
    }

    public void setFontResourcesSubsettingSizeThreshold(int value) {
        if (value < 0) {
            // Zero, the default, is accepted. Any negative value is rejected before the store.
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        fontResourcesSubsettingSizeThreshold = value;
    }

    /**
     * <p>Gets or sets the callback that allows to customize font saving.</p>
     */
    private IFontSavingCallback fontSavingCallback;

    public IFontSavingCallback getFontSavingCallback() {
        return fontSavingCallback;
    }

    public void setFontSavingCallback(IFontSavingCallback value) {
        fontSavingCallback = value;
    }

    /**
     * <p>You can use this property to change the folder name where images are saved.
     * The default value is the empty string.</p>
     */
    private String imagesFolder = "";

    public String getImagesFolder() {
        return imagesFolder;
    }

    public void setImagesFolder(String value) {
        ArgumentCheck.checkNotNull((Object) value, "ImagesFolder");
        imagesFolder = value;
    }

    /**
     * <p>You can use this property to change the folder name used in html image references.
     * Default value is the empty string.</p>
     */
    private String imagesFolderAlias = "";

    public String getImagesFolderAlias() {
        return imagesFolderAlias;
    }

    public void setImagesFolderAlias(String value) {
        ArgumentCheck.checkNotNull((Object) value, "ImagesFolderAlias");
        imagesFolderAlias = value;
    }

    /**
     * <p>Gets or sets the resolution of images in dpi.
     * The default value is 96 dpi.</p>
     */
    public int getImageResolution() {
        return imageSettings.pageHeight;
    }

    public void setImageResolution(int value) {
        // The value must pass checkPositive before it replaces the stored dpi, which is kept in
        // imageSettings.pageHeight.
        ArgumentCheck.checkPositive(value, "ImageResolution");
        imageSettings.pageHeight = value;
    }

    /**
     * <p>Gets or sets the callback that allows to customize image saving.</p>
     */
    public IImageSavingCallback getImageSavingCallback() {
        return imageSettings.imageSavingCallback;
    }

    public void setImageSavingCallback(IImageSavingCallback value) {
        imageSettings.imageSavingCallback = value;
    }

    /**
     * <p>Gets whether to scale image to shape size when exporting to Html format.</p>
     */
    public boolean getScaleImageToShapeSize() {
        return imageSettings.scaleToShapeSize;
    }

    public void setScaleImageToShapeSize(boolean value) {
        imageSettings.scaleToShapeSize = value;
    }

    /**
     * <p>Gets or sets option for saving table width: as a relative percentage or as an absolute value.</p>
     */
    private int tableWidthOutputMode = 0;

    public int getTableWidthOutputMode() {
        return tableWidthOutputMode;
    }

    public void setTableWidthOutputMode(int value) {
        tableWidthOutputMode = value;
    }

    /**
     * <p>Specifies how to render Office Math when saving to HTML. The default is Image.</p>
     */
    private int officeMathOutputMode = 0;

    public int getOfficeMathOutputMode() {
        return officeMathOutputMode;
    }

    public void setOfficeMathOutputMode(int value) {
        officeMathOutputMode = value;
    }

    /**
     * <p>Controls whether the src attribute of img tags is set to the original URL of a linked image.
     * The default value is false.</p>
     */
    private boolean exportOriginalUrlForLinkedImages = false;

    public boolean getExportOriginalUrlForLinkedImages() {
        return exportOriginalUrlForLinkedImages;
    }

    public void setExportOriginalUrlForLinkedImages(boolean value) {
        exportOriginalUrlForLinkedImages = value;
    }

    /**
     * <p>Controls whether references to resources in MHTML files use content ids.</p>
     */
    private boolean exportCidUrlsForMhtmlResources = false;

    public boolean getExportCidUrlsForMhtmlResources() {
        return exportCidUrlsForMhtmlResources;
    }

    public void setExportCidUrlsForMhtmlResources(boolean value) {
        exportCidUrlsForMhtmlResources = value;
    }

    /**
     * <p>Controls whether font names are resolved when the document is exported to HTML/MHTML.</p>
     */
    private boolean resolveFontNames;

    public boolean getResolveFontNames() {
        return resolveFontNames;
    }

    public void setResolveFontNames(boolean value) {
        resolveFontNames = value;
    }

    /**
     * <p>Indicates that the saver writes a link to an external stylesheet.</p>
     */
    private boolean cssStylesheetLinked = false;
    private boolean cssFileExported = false;

    /**
     * <p>Content type of output file.</p>
     */
    private String contentType = "text/html";

    private ImageSaveState imageSettings;
    private int saveFormat;

    private boolean exportHeaders = true;
    private boolean exportBookmarks = true;

    final boolean isCssStylesheetLinked() {
        return this.cssStylesheetLinked;
    }

    // Only marks the stylesheet as linked; the argument is ignored.
    final void setCssStylesheetLinked(boolean value) {
        this.cssStylesheetLinked = true;
    }

    /**
     * Returns true when saving to save format 52 or to HTML5.
     */
    final boolean isLegacyHtmlOutput() {
        // True for format 52, or for formats 50 and 51 when htmlVersion is HTML_5 (output kind 2).
        return this.getSaveFormat() == 52 || this.isHtml5Format();
    }

    final boolean isCssFileExported() {
        return this.cssFileExported;
    }

    // Only marks the CSS file as exported; the argument is ignored.
    final void setCssFileExported(boolean value) {
        this.cssFileExported = true;
    }

    final boolean getExportHeaders() {
        return this.exportHeaders;
    }

    final boolean getExportBookmarks() {
        return this.exportBookmarks;
    }

    final String getContentType() {
        return this.contentType;
    }

    final void setContentType(String value) {
        this.contentType = value;
    }

    /*
     * Indicates that we're saving html5 format.
     */
    final boolean isHtml5Format() {
        // Kind 2 arises only for formats 50 and 51 with htmlVersion HTML_5.
        return this.getHtmlOutputKind() == 2;
    }

    /**
     * Checks and sets the specified file format in the target options.
     *
     * @param saveFormat File format  to set
     */
    private void checkAndSetSaveFormat(int saveFormat) {
        // This is the single gate for saveFormat, used by both the constructor and the setter. An
        // invalid value throws and leaves the previous format unchanged.
        switch (saveFormat) {
            case 50:
            case 51:
            case 52:
                this.saveFormat = saveFormat;
                break;
            default:
                throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    final ImageSaveState prepareImageOptions() {
        // Copies the current anti-aliasing setting on each call, then returns the shared
        // ImageSaveState itself, not a copy.
        this.imageSettings.useAntiAliasing = this.getUseAntiAliasing();
        return this.imageSettings;
    }

    final boolean isOfficeMathAsImage() {
        return this.officeMathOutputMode == HtmlOfficeMathOutputMode.IMAGE;
    }

    /**
     * Formats 50 and 51 give kind 0 for XHTML, 1 for XHTML transitional and 2 for HTML5. Format 52
     * gives 3. An unrecognised htmlVersion leaves the kind at 0.
     */
    final int getHtmlOutputKind() {
        int outputMode = 0;

        switch (this.getSaveFormat()) {
            case 50:
            case 51:
                switch (this.htmlVersion) {
                    case HtmlVersion.XHTML:
                        outputMode = this.exportXhtmlTransitional ? 1 : 0;
                        break;
                    case HtmlVersion.HTML_5:
                        outputMode = 2;
                        break;
                }
                break;

            case 52:
                outputMode = 3;
                break;
        }

        return outputMode;
    }

    /**
     * Wraps CloneNotSupportedException in an unchecked exception so that copyOptions needs no
     * throws clause.
     */
    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
