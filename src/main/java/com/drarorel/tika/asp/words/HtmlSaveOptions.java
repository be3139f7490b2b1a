package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DefaultCharsetWrapper;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.nio.charset.Charset;

/**
 * Allows to set different options for saving to HTML format.
 */
public class HtmlSaveOptions extends SaveOptions implements Cloneable
{

    /**
     * Preset for web output: images go inline as Base64 and the style sheet is embedded, so
     * neither needs a separate file. Font files and roundtrip information are not written.
     * Everything else keeps the HTML defaults of the no-argument constructor.
     */
    static HtmlSaveOptions createWebExportOptions()
    {
        HtmlSaveOptions options = new HtmlSaveOptions();

        options.setExportImagesAsBase64(true);
        options.setCssStyleSheetType(CssStyleSheetType.EMBEDDED);
        options.setExportFontResources(false);
        options.setExportRoundtripInformation(false);

        return options;
    }

    /**
     * Gets a file format used for saving the document.
     */
    @Override
    public int getSaveFormat()
    {
        return mSaveFormat;
    }

    /**
     * Sets a file format used for saving the document.
     */
    @Override
    public void setSaveFormat(int value)
    {
        // Uses the same check as the constructor, so only HTML, MHTML and EPUB are accepted.
        // Changing the format here does not reapply the per-format defaults the constructor sets.
        // An object built for HTML and switched to EPUB keeps its header/footer mode, style sheet
        // type and split criteria.
        setSaveFormatChecked(value);
    }

    /**
     * A flag indicating whether fonts should be exported to the output HTML
     * document.
     */
    private boolean mExportFontResources = false;

    /**
     * Specifies whether original URLs are exported for linked images.
     * 
     * The default value is false.
     */
    private boolean mExportOriginalUrlForLinkedImages = false;

    /**
     * Specifies whether document properties are exported.
     * 
     * The default value is false.
     */
    private boolean mExportDocumentProperties = false;

    /**
     * A threshold of font size in bytes that allows font subsetting.
     * 
     * The default value is 0.
     */
    private int mFontResourcesSubsettingSizeThreshold = 0;

    /**
     * Directory where fonts of a given document are exported.
     */
    private String mFontsFolderPath = "";

    /**
     * An alias for the font folder that can be used in HTML resource links
     * instead of the actual name of the folder.
     */
    private String mFontsFolderAliasPath = "";

    /**
     * Specifies whether font names are resolved while saving.
     * 
     * The default value is false.
     */
    private boolean mResolveFontNames;

    /**
     * Directory where all images for a given document should be exported.
     */
    private String mImagesFolderPath = "";

    /**
     * Set in the constructor and replaced only through setEncodingHolder, which rejects null, so
     * it is never null after construction.
     */
    private Encodings encodingHolder;

    final Encodings getEncodingHolder()
    {
        return encodingHolder;
    }

    /**
     * Directory where all images for a given document should be exported.
     */
    public String getImagesFolder()
    {
        return mImagesFolderPath;
    }

    /**
     * Directory where all images for a given document should be exported.
     */
    public void setImagesFolder(String value)
    {
        // Null throws; an empty string is accepted and equals the default.
        NodeUtils.requireNonNull((Object) value, "ImagesFolder");

        mImagesFolderPath = value;
    }

    /**
     * An alias for the image folder that can be used in HTML resource links
     * instead of the actual name of the folder.
     */
    private String mImagesFolderAliasPath = "";

    /**
     * An alias for the image folder that can be used in HTML resource links
     * instead of the actual name of the folder.
     */
    public String getImagesFolderAlias()
    {
        return mImagesFolderAliasPath;
    }

    /**
     * An alias for the image folder that can be used in HTML resource links
     * instead of the actual name of the folder.
     */
    public void setImagesFolderAlias(String value)
    {
        // Same rule as setImagesFolder: null throws, empty is allowed.
        NodeUtils.requireNonNull((Object) value, "ImagesFolderAlias");

        mImagesFolderAliasPath = value;
    }

    /**
     * Directory where fonts of a given document are exported.
     */
    public String getFontsFolder()
    {
        return mFontsFolderPath;
    }

    /**
     * Directory where fonts of a given document are exported.
     */
    public void setFontsFolder(String value)
    {
        NodeUtils.requireNonNull((Object) value, "FontsFolder");

        mFontsFolderPath = value;
    }

    /**
     * An alias for the font folder that can be used in HTML resource links
     * instead of the actual name of the folder.
     */
    public String getFontsFolderAlias()
    {
        return mFontsFolderAliasPath;
    }

    /**
     * An alias for the font folder that can be used in HTML resource links
     * instead of the actual name of the folder.
     */
    public void setFontsFolderAlias(String value)
    {
        NodeUtils.requireNonNull((Object) value, "FontsFolderAlias");

        mFontsFolderAliasPath = value;
    }

    /**
     * A threshold of font size in bytes that allows font subsetting.
     */
    public int getFontResourcesSubsettingSizeThreshold()
    {
        return mFontResourcesSubsettingSizeThreshold;
    }

    /**
     * A threshold of font size in bytes that allows font subsetting. Must not
     * be negative.
     */
    public void setFontResourcesSubsettingSizeThreshold(int value)
    {
        // Zero is allowed and is the default; only negative values throw.
        if (value < 0)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

        mFontResourcesSubsettingSizeThreshold = value;
    }

    /**
     * Directory where all resources (images, style sheets and external fonts)
     * for a given document should be exported.
     */
    private String mResourceFolderPath = "";

    /**
     * Directory where all resources (images, style sheets and external fonts)
     * for a given document should be exported.
     */
    public String getResourceFolder()
    {
        return mResourceFolderPath;
    }

    /**
     * Directory where all resources (images, style sheets and external fonts)
     * for a given document should be exported.
     */
    public void setResourceFolder(String value)
    {

        // Same rule as the other folder setters: null throws, empty is allowed.
        NodeUtils.requireNonNull((Object) value, "ResourceFolder");

        mResourceFolderPath = value;
    }

    /**
     * An alias for the resource folder that can be used in HTML resource
     * links instead of the actual name of the folder.
     */
    private String mResourceFolderAliasPath = "";

    /**
     * Gets an alias for the resource folder that can be used in HTML resource
     * links instead of the actual name of the folder.
     */
    public String getResourceFolderAlias()
    {
        return mResourceFolderAliasPath;
    }

    /**
     * Sets an alias for the resource folder that can be used in HTML resource
     * links instead of the actual name of the folder.
     */
    public void setResourceFolderAlias(String value)
    {
        NodeUtils.requireNonNull((Object) value, "ResourceFolderAlias");
        mResourceFolderAliasPath = value;
    }

    /**
     * Allows specifying callback for dynamic font export.
     */
    private IFontSavingCallback mFontSavingCallback;

    /**
     * Allows specifying of callback for dynamic font export.
     */
    public IFontSavingCallback getFontSavingCallback()
    {
        return mFontSavingCallback;
    }

    /**
     * Allows specifying of callback for dynamic font export.
     */
    public void setFontSavingCallback(IFontSavingCallback value)
    {
        mFontSavingCallback = value;
    }

    /**
     * Settings used while saving images.
     */
    private ImageSaveSettings imageOptions;

    /**
     * Allows to customize the saving process of images during saving to HTML.
     */
    public IImageSavingCallback getImageSavingCallback()
    {
        // The image callback lives in the image settings object rather than in a field of this
        // class, so it goes wherever getPreparedImageOptions hands that object out. The
        // constructor always creates the object.
        return imageOptions.imageSavingCallback;
    }

    /**
     * Allows to customize the saving process of images during saving to HTML.
     */
    public void setImageSavingCallback(IImageSavingCallback value)
    {
        imageOptions.imageSavingCallback = value;
    }

    /**
     * A flag indicating whether text input form fields should be exported as
     * plain text.
     */
    private boolean textInputFormFieldAsText = false;

    /**
     * A flag indicating whether DropDown form fields should be exported as
     * plain text.
     */
    private boolean dropDownFormFieldAsText = false;

    /**
     * A flag indicating whether text input form fields should be exported as
     * plain text.
     */
    public boolean getExportTextInputFormFieldAsText()
    {
        return textInputFormFieldAsText;
    }

    public void setExportTextInputFormFieldAsText(boolean value)
    {
        textInputFormFieldAsText = value;
    }

    /**
     * A flag indicating whether text boxes should be exported as scalable
     * vector graphics.
     */
    public boolean getExportTextBoxAsSvg()
    {
        // Stored in the image settings object as well, next to the other image options.
        return imageOptions.isGrayscale;
    }

    /**
     * A flag indicating whether text boxes should be exported as scalable
     * vector graphics.
     */
    public void setExportTextBoxAsSvg(boolean value)
    {
        imageOptions.isGrayscale = value;
    }

    /**
     * A flag indicating whether DropDown form fields should be exported as
     * plain text.
     */
    public boolean getExportDropDownFormFieldAsText()
    {
        return dropDownFormFieldAsText;
    }

    /**
     * A flag indicating whether DropDown form fields should be exported as
     * plain text.
     */
    public void setExportDropDownFormFieldAsText(boolean value)
    {
        dropDownFormFieldAsText = value;
    }

    /**
     * Specifies whether headers and footers should be exported to the output
     * HTML document.
     */
    private int exportHeadersFootersMode = 1;

    /**
     * Specifies whether headers and footers should be exported to the output
     * HTML document.
     */
    public int getExportHeadersFootersMode()
    {
        return exportHeadersFootersMode;
    }

    /**
     * Specifies whether headers and footers should be exported to the output
     * HTML document.
     */
    public void setExportHeadersFootersMode(int value)
    {
        exportHeadersFootersMode = value;
    }

    /**
     * A value indicating whether negative indents are allowed in the output.
     */
    private boolean allowNegativeIndent = false;

    /**
     * A value indicating whether negative indents are allowed in the output.
     */
    public boolean getAllowNegativeIndent()
    {
        return allowNegativeIndent;
    }

    /**
     * A value indicating whether negative indents are allowed in the output.
     */
    public void setAllowNegativeIndent(boolean value)
    {
        allowNegativeIndent = value;
    }

    /**
     * Returns or sets a value indicating whether document properties are
     * exported.
     */
    public boolean getExportDocumentProperties()
    {
        return mExportDocumentProperties;
    }

    /**
     * Returns or sets a value indicating whether document properties are
     * exported.
     */
    public void setExportDocumentProperties(boolean value)
    {
        mExportDocumentProperties = value;
    }

    /**
     * A flag indicating whether font resources should be exported to the output
     * HTML document.
     */
    public boolean getExportFontResources()
    {
        return mExportFontResources;
    }

    public void setExportFontResources(boolean value)
    {
        mExportFontResources = value;
    }

    /**
     * Specifies the address (relative or absolute) of a file with the style
     * definitions to use with the document while exporting to HTML.
     */
    private String cssStyleSheetFileName = "";

    /**
     * Specifies the address (relative or absolute) of a file with the style
     * definitions to use with the document while exporting to HTML.
     */
    public String getCssStyleSheetFileName()
    {
        return cssStyleSheetFileName;
    }

    /**
     * Specifies the address (relative or absolute) of a file with the style
     * definitions to use with the document while exporting to HTML.
     */
    public void setCssStyleSheetFileName(String value)
    {
        NodeUtils.requireNonNull((Object) value, "CssStyleSheetFileName");
        
        cssStyleSheetFileName = value;
    }

    /**
     * Specifies how the style sheet should be exported.
     */
    private int cssStyleSheetType = 0;

    /**
     * Specifies how the style sheet should be exported.
     */
    public int getCssStyleSheetType()
    {
        return cssStyleSheetType;
    }

    /**
     * Specifies how the style sheet should be exported.
     */
    public void setCssStyleSheetType(int value)
    {
        cssStyleSheetType = value;
    }

    /**
     * Specifies how tables are sized when exported to HTML.
     */
    private int tableWidthOutputMode = 0;

    /**
     * Specifies how tables are sized when exported to HTML.
     */
    public int getTableWidthOutputMode()
    {
        return tableWidthOutputMode;
    }

    /**
     * Specifies how tables are sized when exported to HTML.
     */
    public void setTableWidthOutputMode(int value)
    {
        tableWidthOutputMode = value;
    }

    /**
     * Specifies how Office Math objects are exported. Default value is 0.
     */
    private int officeMathOutputMode = 0;

    /**
     * Specifies how Office Math objects are exported. Default value is 0.
     */
    public int getOfficeMathOutputMode()
    {
        return officeMathOutputMode;
    }

    /**
     * Specifies how Office Math objects are exported. Default value is 0.
     */
    public void setOfficeMathOutputMode(int value)
    {
        officeMathOutputMode = value;
    }

    /**
     * Specifies whether original URLs are exported for linked images.
     * 
     * The default value is false.
     */
    public boolean getExportOriginalUrlForLinkedImages()
    {
        return mExportOriginalUrlForLinkedImages;
    }

    /**
     * Specifies whether original URLs are exported for linked images.
     * 
     * The default value is false.
     */
    public void setExportOriginalUrlForLinkedImages(boolean value)
    {
        mExportOriginalUrlForLinkedImages = value;
    }

    /**
     * Specifies whether "cid:" URLs are exported for MHTML resources.
     * 
     * The default value is false.
     */
    private boolean mExportCidUrlsForMhtmlResources = false;

    /**
     * Specifies whether "cid:" URLs are exported for MHTML resources.
     * 
     * The default value is false.
     */
    public boolean getExportCidUrlsForMhtmlResources()
    {
        return mExportCidUrlsForMhtmlResources;
    }

    /**
     * Specifies whether "cid:" URLs are exported for MHTML resources.
     * 
     * The default value is false.
     */
    public void setExportCidUrlsForMhtmlResources(boolean value)
    {
        mExportCidUrlsForMhtmlResources = value;
    }

    /**
     * Specifies whether font sizes are output as relative sizes.
     * 
     * The default value is false.
     */
    private boolean exportRelativeFontSize = false;

    /**
     * Specifies whether font sizes are output as relative sizes.
     * 
     * The default value is false.
     */
    public boolean getExportRelativeFontSize()
    {
        return exportRelativeFontSize;
    }

    /**
     * Specifies whether font sizes are output as relative sizes.
     * 
     * The default value is false.
     */
    public void setExportRelativeFontSize(boolean value)
    {
        exportRelativeFontSize = value;
    }

    /**
     * Gets or sets a value indicating whether page margins should be exported
     * into HTML.
     * 
     * The default value is false.
     */
    private boolean exportPageMargins = false;

    /**
     * Gets or sets a value indicating whether page margins should be exported
     * into HTML.
     * 
     * The default value is false.
     */
    public boolean getExportPageMargins()
    {
        return exportPageMargins;
    }

    /**
     * Gets or sets a value indicating whether page margins should be exported
     * into HTML.
     * 
     * The default value is false.
     */
    public void setExportPageMargins(boolean value)
    {
        exportPageMargins = value;
    }

    /**
     * Gets or sets a value indicating whether page setup should be exported
     * into HTML.
     * 
     * The default value is false.
     */
    private boolean exportPageSetup = false;

    /**
     * Gets or sets a value indicating whether page setup should be exported
     * into HTML.
     * 
     * The default value is false.
     */
    public boolean getExportPageSetup()
    {
        return exportPageSetup;
    }

    /**
     * Gets or sets a value indicating whether page setup should be exported
     * into HTML.
     * 
     * The default value is false.
     */
    public void setExportPageSetup(boolean value)
    {
        exportPageSetup = value;
    }

    /**
     * Specifies how list labels are exported.
     * 
     * The default value is 0.
     */
    private int exportListLabels = 0;

    /**
     * Specifies how list labels are exported.
     * 
     * The default value is 0.
     */
    public int getExportListLabels()
    {
        return exportListLabels;
    }

    /**
     * Specifies how list labels are exported.
     * 
     * The default value is 0.
     */
    public void setExportListLabels(int value)
    {
        exportListLabels = value;
    }

    /**
     * Specifies whether fonts are exported as base64 encoded strings.
     * 
     * The default value is {@code false}.
     */
    private boolean mExportFontsAsBase64 = false;

    /**
     * Specifies whether fonts are exported as base64 encoded strings.
     * 
     * The default value is {@code false}.
     */
    public boolean getExportFontsAsBase64()
    {
        return mExportFontsAsBase64;
    }

    /**
     * Specifies whether fonts are exported as base64 encoded strings.
     * 
     * The default value is {@code false}.
     */
    public void setExportFontsAsBase64(boolean value)
    {
        mExportFontsAsBase64 = value;
    }

    /**
     * Specifies whether language information should be exported or not.
     * 
     * The default value is false.
     */
    private boolean languageInformationEnabled = false;

    /**
     * Specifies whether language information should be exported or not.
     * 
     * The default value is false.
     */
    public boolean getExportLanguageInformation()
    {
        return languageInformationEnabled;
    }

    /**
     * Specifies whether language information should be exported or not.
     * 
     * The default value is false.
     */
    public void setExportLanguageInformation(boolean value)
    {
        languageInformationEnabled = value;
    }

    /**
     * Specifies whether images in the document are exported as Base64
     * encoded strings.
     * 
     * The default value is false.
     */
    public boolean getExportImagesAsBase64()
    {
        // Kept in the image settings' isSaveAll field; the constructor sets it to false.
        return imageOptions.isSaveAll;
    }

    /**
     * Specifies whether images in the document are exported as Base64
     * encoded strings.
     * 
     * The default value is false.
     */
    public void setExportImagesAsBase64(boolean value)
    {
        imageOptions.isSaveAll = value;
    }

    /**
     * Identifies the format in which metafiles are saved to HTML.
     */
    public int getMetafileFormat()
    {
        // Kept in the image settings' width field; the constructor sets it to 0. Any int is stored
        // without a check.
        return imageOptions.width;
    }

    /**
     * Identifies the format in which metafiles are saved to HTML.
     */
    public void setMetafileFormat(int value)
    {
        imageOptions.width = value;
    }

    /**
     * Specifies whether images are scaled to the size of their shapes.
     * 
     * The default value is true.
     */
    public void setScaleImageToShapeSize(boolean value)
    {
        // Kept in the image settings' isCompressed field; the constructor sets it to true.
        imageOptions.isCompressed = value;
    }

    /**
     * Specifies whether images are scaled to the size of their shapes.
     * 
     * The default value is true.
     */
    public boolean getScaleImageToShapeSize()
    {
        return imageOptions.isCompressed;
    }

    /**
     * Internal flag. The default value is true.
     */
    private boolean exportHtmlStructure = true;

    /**
     * Internal flag. The default value is true.
     */
    final boolean isExportHtmlStructure()
    {
        // The field is private and never reassigned in this class, so this always returns true.
        return exportHtmlStructure;
    }

    /**
     * A flag indicating whether XHTML Transitional version should be exported.
     */
    private boolean exportXhtmlTransitional;

    /**
     * A flag indicating whether XHTML Transitional version should be exported.
     */
    public boolean getExportXhtmlTransitional()
    {
        return exportXhtmlTransitional;
    }

    /**
     * A flag indicating whether XHTML Transitional version should be exported.
     */
    public void setExportXhtmlTransitional(boolean value)
    {
        exportXhtmlTransitional = value;
    }

    /**
     * Gets a value indicating whether the content should be formatted.
     * 
     * The default value is true.
     */
    private boolean formattedOutput;

    /**
     * Gets a value indicating whether the content should be formatted.
     * 
     * The default value is true.
     */
    final boolean isFormattedOutput()
    {
        // Set to true in the constructor and never reassigned, so this always returns true.
        return formattedOutput;
    }

    /**
     * Heading level used when building the navigation map of an EPUB
     * document.
     * 
     * The default value is 3.
     */
    private int epubNavigationMapLevel;

    /**
     * Heading level used when building the navigation map of an EPUB
     * document.
     * 
     * The default value is 3.
     */
    public int getEpubNavigationMapLevel()
    {
        return epubNavigationMapLevel;
    }

    /**
     * Heading level used when building the navigation map of an EPUB
     * document.
     * 
     * The default value is 3.
     */
    public void setEpubNavigationMapLevel(int value)
    {
        // Limited to 0..9 by requireRange. The constructor's default of 3 is assigned directly,
        // without this check.
        NodeUtils.checkRange(value, 0, 9, "EpubNavigationMapLevel");

        epubNavigationMapLevel = value;
    }

    /**
     * Content type of the output.
     * 
     * The default value is text/html.
     */
    private String contentType;

    /**
     * Content type of the output.
     * 
     * The default value is text/html.
     */
    final String getContentType()
    {
        return contentType;
    }

    /**
     * Content type of the output.
     * 
     * The default value is text/html.
     */
    final void setContentType(String contentType)
    {
        // No null check, unlike the folder and file name setters.
        this.contentType = contentType;
    }

    /**
     * Represents HTML format version which will be considered while generating
     * resulting HTML.
     */
    private int htmlVersion = 0;

    /**
     * Resolves the markup version to write: 0 for strict XHTML, 1 for
     * transitional XHTML, 2 for HTML5 and 3 for EPUB.
     */
    final int getHtmlVersionCode()
    {
        // Worked values: EPUB gives 3 whatever htmlVersion holds. HTML or MHTML with XHTML gives 1
        // if exportXhtmlTransitional is set and 0 if not; with HTML_5 it gives 2. The transitional
        // flag has no effect outside XHTML.
        switch (getSaveFormat())
        {
            case SaveFormat.EPUB:
                return 3;

            case SaveFormat.HTML:
            case SaveFormat.MHTML:
                switch (htmlVersion)
                {
                    case HtmlVersion.XHTML:
                        return exportXhtmlTransitional ?
                            1 :
                            0;

                    case HtmlVersion.HTML_5:
                        return 2;

                    // An htmlVersion other than the two constants falls back to strict XHTML.
                    default:
                        return 0;
                }
        }

        // Reached only if getSaveFormat returns a format other than the three that
        // setSaveFormatChecked accepts, for example through an override.
        return 0;
    }

    /**
     * Represents HTML format version which will be considered while generating
     * resulting HTML.
     */
    public int getHtmlVersion()
    {
        return htmlVersion;
    }

    /**
     * Represents HTML format version which will be considered while generating
     * resulting HTML.
     */
    public void setHtmlVersion(int value)
    {
        // Any int is stored; values other than XHTML and HTML_5 are treated as XHTML by
        // getHtmlVersionCode.
        htmlVersion = value;
    }

    /**
     * Specifies whether roundtrip information is exported.
     */
    private boolean exportRoundtripInformation;

    /**
     * Specifies whether roundtrip information is exported.
     */
    public boolean getExportRoundtripInformation()
    {
        return exportRoundtripInformation;
    }

    /**
     * Specifies whether roundtrip information is exported.
     */
    public void setExportRoundtripInformation(boolean value)
    {
        exportRoundtripInformation = value;
    }

    /**
     * Initializes a new instance of {@code HtmlSaveOptions} class with default
     * values.
     */
    public HtmlSaveOptions()
    {
        this(SaveFormat.HTML);
    }

    /**
     * Initializes a new instance of {@code HtmlSaveOptions} class with default
     * values.
     * @param format A file format used for saving the document.
     */
    public HtmlSaveOptions(int format)
    {
		// Field initializers have already run. Fields without initializers (content type,
		// formatted output, EPUB level) get their defaults here. The image settings object is
		// created before anything reads it.
		encodingHolder = new DefaultCharsetWrapper(false);
		formattedOutput = true;
		epubNavigationMapLevel = 3;
		contentType = "text/html";

		imageOptions = new ImageSaveSettings();
		// Image defaults: metafile format 0, scaling to shape size on, 96 dpi resolution, no
		// Base64 images, scale factor 1.
		imageOptions.width = 0;
		imageOptions.isCompressed = true;
		imageOptions.quality = 96;
		imageOptions.isSaveAll = false;
		imageOptions.scale = 1f;
		// Starts true for every format; the switch below clears it for EPUB and MHTML.
		exportRoundtripInformation = true;

        // Validated before any per-format default is applied, so an unsupported format throws
        // IllegalArgumentException and no object is returned.
        setSaveFormatChecked(format);

        switch (format)
        {
            case SaveFormat.EPUB:
            {
				// EPUB defaults: no headers or footers, an external style sheet, and splitting at
				// heading paragraphs.
				setExportHeadersFootersMode(0 /*ExportHeadersFootersMode.NONE*/);
				setCssStyleSheetType(CssStyleSheetType.EXTERNAL);
				setDocumentSplitCriteria(DocumentSplitCriteria.HEADING_PARAGRAPH);
            }
            // falls through: EPUB also drops roundtrip information
            case SaveFormat.MHTML:
            {
                exportRoundtripInformation = false;
                break;
            }
        }
    }

    /**
     * Gets a value indicating whether to allow split saving document into
     * multiple html files
     * 
     * @return A value indicating whether to allow multiple html files.
     */
    final boolean isSplitDocumentInHtml()
    {
        // EPUB and MHTML never report splitting here, even though the EPUB constructor sets a
        // split criterion.
        return getSaveFormat() == SaveFormat.HTML
            && getDocumentSplitCriteria() != DocumentSplitCriteria.NONE;
    }

    /**
     * Specifies whether font names are resolved while saving.
     * <p>
     * The default value is false.
     */
    public boolean getResolveFontNames()
    {
        return mResolveFontNames;
    }

    /**
     * Specifies whether font names are resolved while saving.
     * <p>
     * The default value is false.
     */
    public void setResolveFontNames(boolean value)
    {
        mResolveFontNames = value;
    }

    /**
     * Gets or sets a callback allowing you to customize the
     * CSS style sheet. The default value is null.
     */
    private ICssSavingCallback cssSavingCallback;

    /**
     * Gets or sets a callback allowing you to customize the
     * CSS style sheet. The default value is null.
     */
    public ICssSavingCallback getCssSavingCallback()
    {
        return cssSavingCallback;
    }

    /**
     * Gets or sets a callback allowing you to customize the
     * CSS style sheet. The default value is null.
     */
    public void setCssSavingCallback(ICssSavingCallback value)
    {
        cssSavingCallback = value;
    }

    /**
     * Gets or sets split criteria for document splitting.
     * <p>
     * The default value is DocumentSplitCriteria.None.
     */
    private int documentSplitCriteria = 0;

    /**
     * Gets or sets split criteria for document splitting.
     * <p>The default value is DocumentSplitCriteria.None.
     */
    public int getDocumentSplitCriteria()
    {
        return documentSplitCriteria;
    }

    /**
     * Gets or sets split criteria for document splitting.
     * The default value is DocumentSplitCriteria.None.
     */
    public void setDocumentSplitCriteria(int value)
    {
        documentSplitCriteria = value;
    }

    /**
     * Gets or sets heading level for document splitting, in range [0; 9].
     * <p>The default value is 2.
     */
    private int documentSplitHeadingLevel = 2;

    /**
     * Gets or sets heading level for document splitting, in range [0; 9].
     * <p>The default value is 2.
     */
    public int getDocumentSplitHeadingLevel()
    {
        return documentSplitHeadingLevel;
    }

    /**
     * Gets or sets heading level for document splitting, in range [0; 9].
     * The default value is 2.
     */
    public void setDocumentSplitHeadingLevel(int value)
    {
        NodeUtils.checkRange(value, 0, 9, "DocumentSplitHeadingLevel");

        documentSplitHeadingLevel = value;
    }

    /**
     * Specifies the encoding to be used while saving to HTML format.
     */
    public Charset getEncoding()
    {
        // Converted from the holder on every call.
        return Encodings.toCharset(encodingHolder);
    }

    final void setEncodingHolder(Encodings value)
    {
    	// Keeps the rule that encodingHolder is never null.
    	if (value == null) throw new NullPointerException("value");
		encodingHolder = value;
    }

    /**
     * Specifies the encoding to be used while saving to HTML format.
     */
    public void setEncoding(Charset value)
    {
        // If fromCharset yields null, setEncodingHolder throws NullPointerException and the
        // previous encoding stays.
        setEncodingHolder(Encodings.fromCharset(value));
    }

    /**
     * Callback invoked while saving parts of a split document.
     */
    private IDocumentPartSavingCallback documentPartSavingCallback;

    /**
     * Callback invoked while saving parts of a split document.
     */
    public IDocumentPartSavingCallback getDocumentPartSavingCallback()
    {
        return documentPartSavingCallback;
    }

    /**
     * Callback invoked while saving parts of a split document.
     */
    public void setDocumentPartSavingCallback(IDocumentPartSavingCallback value)
    {
        documentPartSavingCallback = value;
    }

    /**
     * Specifies whether page numbers are exported in tables of contents.
     * 
     * The default value is false.
     */
    private boolean exportTocPageNumbers;

    /**
     * Specifies whether page numbers are exported in tables of contents.
     * 
     * The default value is false.
     */
    public boolean getExportTocPageNumbers()
    {
        return exportTocPageNumbers;
    }

    /**
     * Specifies whether page numbers are exported in tables of contents.
     * 
     * The default value is false.
     */
    public void setExportTocPageNumbers(boolean value)
    {
        exportTocPageNumbers = value;
    }

    /**
     * Gets or sets prefix to use for CSS class names in exported html and
     * epub.
     * 
     * The default value is an empty string.
     */
    private String cssClassNamePrefix = "";

    /**
     * Gets or sets prefix to use for CSS class names in exported html and
     * epub.
     * 
     * The default value is an empty string.
     */
    public String getCssClassNamePrefix()
    {
        return cssClassNamePrefix;
    }

    /**
     * Gets or sets prefix to use for CSS class names in exported html and
     * epub.
     * <p>
     * The default value is an empty string.
     */
    public void setCssClassNamePrefix(String value)
    {
        // Only values for which hasValue is true are checked as CSS identifiers; others are stored
        // unchecked. An invalid prefix throws and leaves the old prefix in place.
        if (StringUtil2.isNotEmpty(value) && !NodeUtils.isValidCssIdentifier(value))
            throw new IllegalArgumentException("The class name prefix must be a valid CSS identifier.");

        cssClassNamePrefix = value;
    }

    /**
     * Internal flag that can only be switched on.
     */
    private boolean postProcessed = false;

    /**
     * Internal flag that can only be switched on.
     */
    final boolean isPostProcessed()
    {
        return postProcessed;
    }

    /**
     * Switches the flag on; the argument is ignored.
     */
    final void markPostProcessed(boolean value)
    {
        postProcessed = true;
    }

    /**
     * Gets a value indicating the number of dpi which will be used for
     * rendering metafiles into raster formats.
     */
    public int getImageResolution()
    {
        return imageOptions.quality;
    }

    /**
     * Gets a value indicating the number of dpi which will be used for
     * rendering metafiles into raster formats.
     */
    public void setImageResolution(int value)
    {
        // checkValue decides which resolutions are accepted. The value is kept in the image
        // settings' quality field, which defaults to 96.
        NodeUtils.checkPositive(value, "ImageResolution");

        imageOptions.quality = value;
    }

    /**
     * One-way flag: only markLayoutUpdated assigns it, and only to true.
     */
    private boolean layoutUpdated = false;

    /**
     * Internal flag that can only be switched on.
     */
    final boolean isLayoutUpdated()
    {
        return layoutUpdated;
    }

    /**
     * Switches the flag on; the argument is ignored.
     */
    final void markLayoutUpdated(boolean value)
    {
        layoutUpdated = true;
    }

    /**
     * Determines that we should save document in an HTML5-compatible format.
     */
    final boolean isHtml5Format()
    {
        // EPUB always counts as HTML5-compatible, even though its version code is 3 rather than 2.
        return getSaveFormat() == SaveFormat.EPUB
            || isHtml5Version();
    }

    /**
     * Internal method. Allows to set save format and check it.
     */
    private void setSaveFormatChecked(int format)
    {
        // Only HTML, MHTML and EPUB are accepted. Any other value throws before mSaveFormat
        // changes, so the previous format stays.
        switch (format)
        {
            case SaveFormat.HTML:
            case SaveFormat.MHTML:
            case SaveFormat.EPUB:
                mSaveFormat = format;
                break;
            default:
                throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    /**
     * Has no initializer. The constructor sets it through setSaveFormatChecked, so after
     * construction it holds one of the three accepted formats.
     */
    private int mSaveFormat;

    /**
     * True when the document is saved as EPUB.
     */
    final boolean isEpub()
    {
        return getSaveFormat() == SaveFormat.EPUB;
    }

    final boolean isHtml5Version()
    {
        return getHtmlVersionCode() == 2;
    }

    final ImageSaveSettings getPreparedImageOptions()
    {
        // Refreshed on every call so the settings follow the current anti-aliasing option. The
        // same object is returned each time, so changes a caller makes to it change these options
        // too.
        imageOptions.isResampled = getUseAntiAliasing();
        return imageOptions;
    }

    final boolean isOfficeMathDisabled()
    {
        // Zero means disabled, and zero is the default, so Office Math output is off until a mode
        // is set.
        return officeMathOutputMode == 0;
    }

	final HtmlSaveOptions copy() {
		HtmlSaveOptions copy = (HtmlSaveOptions) memberwiseClone();
		copy.imageOptions = imageOptions.copy();
		return copy;
	}

    protected Object memberwiseClone()
    {
        try
        {
            // The class implements Cloneable; any CloneNotSupportedException still raised is
            // rethrown as IllegalStateException.
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

}
