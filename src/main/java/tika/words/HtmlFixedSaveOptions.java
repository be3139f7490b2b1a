package tika.words;

import java.nio.charset.Charset;

/**
 Controls saving a document in HtmlFixed format.
 */
public class HtmlFixedSaveOptions extends FixedPageSaveOptions
{
    /**
     Initializes new instance of this class.
     */
    public HtmlFixedSaveOptions()
    {
    }

    /**
     Creates and returns a new instance of {@link tika.words.internal.HtmlFixedWriter} configured from these options.
     */
    final tika.words.internal.HtmlFixedWriter createHtmlWriter(Document document)
    {
        // A new writer is built on every call, taking the option values current at that moment.
        tika.words.internal.HtmlFixedWriter htmlWriter = new tika.words.internal.HtmlFixedWriter(document.getDocumentProperties());
        htmlWriter.setPrettyFormat(super.getPrettyFormat());
        htmlWriter.setExportEmbeddedImages(exportEmbeddedImages);
        htmlWriter.setExportEmbeddedFonts(exportEmbeddedFonts);
        // fontFormat is stored as the public int and converted here for the writer.
        htmlWriter.setFontFormat(NodeUtils.toFontFormat(fontFormat));
        htmlWriter.setExportEmbeddedCss(exportEmbeddedCss);
        htmlWriter.setExportEmbeddedSvg(exportEmbeddedSvg);
        htmlWriter.setJpegQuality(getJpegQuality());
        htmlWriter.setShowPageBorder(showPageBorder);
        // setPageHorizontalAlignment stores any int, so an out-of-range alignment throws here,
        // when the writer is created, not when it is set.
        htmlWriter.setPageHorizontalAlignment(toPageHorizontalAlignment(pageHorizontalAlignment));
        htmlWriter.setPageMargins(pageMargins);
        // Metafile rendering is resolved against this document and the current optimize-output
        // flag.
        htmlWriter.setMetafileRendering(getMetafileRenderingOptions().resolve(document, getOptimizeOutput()));
        htmlWriter.setResourcesFolder(resourcesFolder);
        htmlWriter.setResourcesFolderAlias(resourcesFolderAlias);
        // The prefix passes through ensureSeparator with '.', so the writer may receive a
        // different string from getCssClassNamesPrefix.
        htmlWriter.setCssClassNamesPrefix(tika.words.internal.MessageFormatter.ensureSeparator(cssClassNamesPrefix, '.'));
        // The warning callback comes from the document, not from these options.
        htmlWriter.setWarningCallback(new WarningCallbackAdapter(document.getWarningCallback()));
        // The resource saving callback is null by default and is handed to the adapter as it is.
        htmlWriter.setResourceSavingCallback(new ResourceSavingAdapter(document, getResourceSavingCallback()));
        htmlWriter.setEncoding(encoding);
        htmlWriter.setUseTargetMachineFonts(useTargetMachineFonts);
        htmlWriter.setSaveFontFaceCssSeparately(saveFontFaceCssSeparately);
        return htmlWriter;
    }

    /**
     * Maps the public constants to the writer's values case by case: LEFT 0, CENTER 1, RIGHT 2.
     * Renumbering either side needs only this switch changed.
     */
    private static int toPageHorizontalAlignment(int value)
    {
        switch (value)
        {
            case HtmlFixedPageHorizontalAlignment.LEFT:
                return 0;
            case HtmlFixedPageHorizontalAlignment.RIGHT:
                return 2;
            case HtmlFixedPageHorizontalAlignment.CENTER:
                return 1;

            default:
                // Reached for any value other than the three HtmlFixedPageHorizontalAlignment
                // constants.
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + "value");
        }
    }

    /**
     Gets a value indicating what format to save the document in.
     */
    @Override
    public int getSaveFormat()
    {
        // This options type supports a single save format.
        return 45;
    }

    /**
     Gets a value indicating what format to save the document in.
     */
    @Override
    public void setSaveFormat(int value)
    {
        // Stores nothing. Only the value getSaveFormat returns is accepted, and any other value
        // throws.
        if (value != 45)
        {
            throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    /**
     Gets or sets a flag indicating whether to show the border around content placeholder.
     */
    public boolean getShowPageBorder()
    {
        return showPageBorder;
    }

    /**
     Gets or sets a flag indicating whether to show the border around content placeholder.
     */
    public void setShowPageBorder(boolean value)
    {
        showPageBorder = value;
    }

    /**
     Gets or sets pages alignment.
     */
    public int getPageHorizontalAlignment()
    {
        return pageHorizontalAlignment;
    }

    /**
     Gets or sets pages alignment.
     */
    public void setPageHorizontalAlignment(int value)
    {
        pageHorizontalAlignment = value;
    }

    /**
     Gets or sets distance between pages. Default value is 10.
     */
    public double getPageMargins()
    {
        return pageMargins;
    }

    /**
     Gets or sets distance between pages. Default value is 10.
     */
    public void setPageMargins(double value)
    {
        // Negative distances are rejected; zero is allowed.
        if (value < 0)
            throw new IllegalArgumentException("value");
        pageMargins = value;
    }

    /**
     Gets or sets the physical folder where resources such as images and fonts are located.
     Default is <c>null</c>.
     */
    public String getResourcesFolder()
    {
        return resourcesFolder;
    }

    /**
     Gets or sets the physical folder where resources such as images and fonts are located.
     Default is <c>null</c>.
     */
    public void setResourcesFolder(String value)
    {
        resourcesFolder = value;
    }

    /**
     Gets or sets the alias to be used when constructing the locations of resources such as images and fonts in HTML.
     Default is <c>null</c>.
     */
    public String getResourcesFolderAlias()
    {
        return resourcesFolderAlias;
    }

    /**
     Gets or sets the alias to be used when constructing the locations of resources such as images and fonts in HTML.
     Default is <c>null</c>.
     */
    public void setResourcesFolderAlias(String value)
    {
        resourcesFolderAlias = value;
    }

    /**
     Gets a value indicating whether images should be saved as base 64 data and embedded in the HTML.
     <p>The default value is <c>false</c>.</p>
     */
    public boolean getExportEmbeddedImages()
    {
        return exportEmbeddedImages;
    }

    /**
     Gets a value indicating whether images should be saved as base 64 data and embedded in the HTML.
     <p>The default value is <c>false</c>.</p>
     */
    public void setExportEmbeddedImages(boolean value)
    {
        exportEmbeddedImages = value;
    }

    /**
     Gets a value indicating whether fonts should be saved and embedded in the HTML inside &lt;@font-face> tags.
     <p>The default value is <c>false</c>.</p>
     */
    public boolean getExportEmbeddedFonts()
    {
        return exportEmbeddedFonts;
    }

    /**
     Gets a value indicating whether fonts should be saved and embedded in the HTML inside &lt;@font-face> tags.
     <p>The default value is <c>false</c>.</p>
     */
    public void setExportEmbeddedFonts(boolean value)
    {
        exportEmbeddedFonts = value;
    }

    /**
     Gets a value indicating whether CSS should be embedded in the HTML.
     <p>The default value is <c>false</c>.</p>
     */
    public boolean getExportEmbeddedCss()
    {
        return exportEmbeddedCss;
    }

    /**
     Gets a value indicating whether CSS should be embedded in the HTML.
     <p>The default value is <c>false</c>.</p>
     */
    public void setExportEmbeddedCss(boolean value)
    {
        exportEmbeddedCss = value;
    }

    /**
     Gets a value indicating whether SVG images should be saved as SVG vector data in &lt;svg> tag or as PNG 32-bit images.
     <p>The default value is <c>true</c>.</p>
     */
    public boolean getExportEmbeddedSvg()
    {
        return exportEmbeddedSvg;
    }

    /**
     Gets a value indicating whether SVG images should be saved as SVG vector data in &lt;svg> tag or as PNG 32-bit images.
     <p>The default value is <c>true</c>.</p>
     */
    public void setExportEmbeddedSvg(boolean value)
    {
        exportEmbeddedSvg = value;
    }

    /**
     Gets or sets a value indicating what format we should save the fonts when
     Export embedded fonts enabled.
     */
    public int getFontFormat()
    {
        return fontFormat;
    }

    /**
     Gets or sets a value indicating what format we should save the fonts when
     Export embedded fonts enabled.
     */
    public void setFontFormat(int value)
    {
        fontFormat = value;
    }

    /**
     Gets or sets a value that is the prefix to be used to for style classes. The default prefix is <c>"aw"</c>.
     */
    public String getCssClassNamesPrefix()
    {
        return cssClassNamesPrefix;
    }

    /**
     Gets or sets a value that is the prefix to be used to for style classes. The default prefix is <c>"aw"</c>.
     */
    public void setCssClassNamesPrefix(String value)
    {
        cssClassNamesPrefix = value;
    }

    /**
     Gets or sets a callback that is called for resources during the saving process.
     <p>Default is <c>null</c>.</p>
     */
    public IResourceSavingCallback getResourceSavingCallback()
    {
        return resourceSavingCallback;
    }

    /**
     Gets or sets a callback that is called for resources during the saving process.
     <p>Default is <c>null</c>.</p>
     */
    public void setResourceSavingCallback(IResourceSavingCallback value)
    {
        resourceSavingCallback = value;
    }

    /**
     Gets or sets the character encoding to use when saving HTML files.
     */
    public java.nio.charset.Charset getEncoding()
    {
        // The field holds the internal encoding type and is converted on every read.
        return tika.words.internal.TextEncoding.toCharset(encoding);
    }

    private void applyEncoding(tika.words.internal.TextEncoding value)
    {
        // encoding starts non-null and is assigned only after this check, so it always holds a
        // value.
        if (value == null)
            throw new NullPointerException("value");

        encoding = value;
    }

    /**
     Gets or sets the character encoding to use when saving HTML files.
     */
    public void setEncoding(java.nio.charset.Charset value)
    {
        // The Charset is converted first, so the null check applies to the result of fromCharset.
        applyEncoding(tika.words.internal.TextEncoding.fromCharset(value));
    }

    /**
     Gets or sets a flag indicating whether form fields should be exported.
     <p>Default is <c>false</c>.</p>
     */
    public boolean getExportFormFields()
    {
        return exportFormFields;
    }

    /**
     Gets or sets a flag indicating whether form fields should be exported.
     <p>Default is <c>false</c>.</p>
     */
    public void setExportFormFields(boolean value)
    {
        exportFormFields = value;
    }

    /**
     Whether output optimization is enabled or not. Default is true
     */
    @Override
    public boolean getOptimizeOutput()
    {
        return optimizeOutput;
    }

    /**
     Whether output optimization is enabled or not. Default is true
     */
    @Override
    public void setOptimizeOutput(boolean value)
    {
        optimizeOutput = value;
    }

    /**
     Gets or sets a flag indicating whether fonts localized for target machine should be used.
     <p>Default is <c>false</c>.</p>
     */
    public boolean getUseTargetMachineFonts()
    {
        return useTargetMachineFonts;
    }

    /**
     Gets or sets a flag indicating whether fonts localized for target machine should be used.
     <p>Default is <c>false</c>.</p>
     */
    public void setUseTargetMachineFonts(boolean value)
    {
        useTargetMachineFonts = value;
    }

    /**
     Gets or sets a flag indicating whether css fonts should be saved in a separate file.
     <p>Default is <c>false</c>.</p>
     */
    public boolean getSaveFontFaceCssSeparately()
    {
        return saveFontFaceCssSeparately;
    }

    /**
     Gets or sets a flag indicating whether css fonts should be saved in a separate file.
     <p>Default is <c>false</c>.</p>
     */
    public void setSaveFontFaceCssSeparately(boolean value)
    {
        saveFontFaceCssSeparately = value;
    }

    /**
     * Defaults: page border shown, pages centered, 10 between pages, SVG exported as vector data,
     * output optimized.
     */
    private boolean showPageBorder = true;
    private int pageHorizontalAlignment = HtmlFixedPageHorizontalAlignment.CENTER;
    private double pageMargins = 10.0d;
    private String resourcesFolder;
    private String resourcesFolderAlias;
    private boolean exportEmbeddedImages;
    private boolean exportEmbeddedFonts;
    private boolean exportEmbeddedCss;
    private boolean exportEmbeddedSvg = true;
    private int fontFormat = 0;
    /**
     * Default prefix; ensureSeparator adjusts it when the writer is created.
     */
    private String cssClassNamesPrefix = "aw";
    private IResourceSavingCallback resourceSavingCallback;
    private boolean exportFormFields;
    private boolean optimizeOutput = true;
    private tika.words.internal.TextEncoding encoding = new tika.words.internal.DefaultTextEncoding(true);
    private boolean useTargetMachineFonts = false;
    private boolean saveFontFaceCssSeparately;
}
