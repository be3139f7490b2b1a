/*
 * Carries the options of one fixed-page HTML save as plain fields. The font factory is fixed at
 * construction, and every other value is set through a setter that stores it unchecked; the
 * matching getter returns it unchanged. The resource folder and its alias are also reachable
 * through ResourceConfig. Nothing here writes output; the object only holds values for whatever
 * writes the pages.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.LinkedHashMap;

/**
 * The settings a fixed-page HTML writer writes with: the fonts to measure text with, what goes
 * into the page itself rather than into separate resources (images, fonts, CSS, SVG), how pages are
 * laid out (border, horizontal alignment, margins), how metafiles are rendered, where resources go
 * and how they are named, the encoding, and the document metadata and title. The save options
 * build one for each save from their values at that moment.
 */
public final class HtmlSaver implements ResourceConfig
{
    public HtmlSaver(FontFactory fontFactory)
    {
        this.fontFactory = fontFactory;
    }

    public FontFactory getFontFactory()
    {
        return fontFactory;
    }

    /** Indented output, one element a line. */
    public boolean getPrettyFormat()
    {
        return prettyFormat;
    }

    public void setPrettyFormat(boolean value)
    {
        prettyFormat = value;
    }

    /** Images are written into the page as data URIs rather than saved as separate files. */
    public boolean getExportEmbeddedImages()
    {
        // Off by default, so images are saved as separate resources unless this is set.
        return exportEmbeddedImages;
    }

    public void setExportEmbeddedImages(boolean value)
    {
        exportEmbeddedImages = value;
    }

    /** Fonts are written into the CSS as data URIs rather than saved as separate files. */
    public boolean getExportEmbeddedFonts()
    {
        return exportEmbeddedFonts;
    }

    public void setExportEmbeddedFonts(boolean value)
    {
        exportEmbeddedFonts = value;
    }

    /** The format fonts are saved in. */
    public int getFontFormat()
    {
        return fontFormat;
    }

    public void setFontFormat(int value)
    {
        // Stored as given; this class does not say which number stands for which font format.
        fontFormat = value;
    }

    /** The CSS is written into the page rather than saved as a separate file. */
    public boolean getExportEmbeddedCss()
    {
        return exportEmbeddedCss;
    }

    public void setExportEmbeddedCss(boolean value)
    {
        exportEmbeddedCss = value;
    }

    /** SVG images are written into the page rather than saved as separate files. */
    public boolean getExportEmbeddedSvg()
    {
        return exportEmbeddedSvg;
    }

    public void setExportEmbeddedSvg(boolean value)
    {
        exportEmbeddedSvg = value;
    }

    public int getJpegQuality()
    {
        return jpegQuality;
    }

    public void setJpegQuality(int value)
    {
        jpegQuality = value;
    }

    /** A border is drawn around each page. */
    public boolean getShowPageBorder()
    {
        return showPageBorder;
    }

    public void setShowPageBorder(boolean value)
    {
        showPageBorder = value;
    }

    /** The horizontal alignment of the pages: 0, 1 or 2, as the save options checked it. */
    public int getPageHorizontalAlignment()
    {
        return pageHorizontalAlignment;
    }

    public void setPageHorizontalAlignment(int value)
    {
        // Stored as given; the setter itself does not limit the value to 0, 1 or 2.
        pageHorizontalAlignment = value;
    }

    /** The margin around the pages, in points. */
    public double getPageMargins()
    {
        return pageMargins;
    }

    public void setPageMargins(double value)
    {
        pageMargins = value;
    }

    public RenderOptions getMetafileRenderingOptions()
    {
        return metafileRenderingOptions;
    }

    public void setMetafileRenderingOptions(RenderOptions value)
    {
        metafileRenderingOptions = value;
    }

    /**
     * These overrides let code that only knows ResourceConfig read and set the same folder fields.
     */
    @Override
    public String getResourcesFolder()
    {
        return resourcesFolder;
    }

    @Override
    public void setResourcesFolder(String value)
    {
        resourcesFolder = value;
    }

    @Override
    public String getResourcesFolderAlias()
    {
        return resourcesFolderAlias;
    }

    @Override
    public void setResourcesFolderAlias(String value)
    {
        resourcesFolderAlias = value;
    }

    /** The prefix of the CSS class names, ending with '.' when not empty. */
    public String getCssClassNamesPrefix()
    {
        return cssClassNamesPrefix;
    }

    public void setCssClassNamesPrefix(String value)
    {
        cssClassNamesPrefix = value;
    }

    public ShapeSink getWarningCallback()
    {
        return warningCallback;
    }

    public void setWarningCallback(ShapeSink value)
    {
        // Both callbacks start null and stay null unless a setter supplies one.
        warningCallback = value;
    }

    public ElementVisitor getResourceSavingCallback()
    {
        return resourceSavingCallback;
    }

    public void setResourceSavingCallback(ElementVisitor value)
    {
        resourceSavingCallback = value;
    }

    public Encodings getEncoding()
    {
        return encoding;
    }

    public void setEncoding(Encodings value)
    {
        // The encoding starts null, and nothing here picks a default.
        encoding = value;
    }

    /** The fonts are referred to by name only, as installed where the page is shown. */
    public boolean getUseTargetMachineFonts()
    {
        return useTargetMachineFonts;
    }

    public void setUseTargetMachineFonts(boolean value)
    {
        useTargetMachineFonts = value;
    }

    /** The @font-face rules go into a CSS file of their own. */
    public boolean getSaveFontFaceCssSeparately()
    {
        return saveFontFaceCssSeparately;
    }

    public void setSaveFontFaceCssSeparately(boolean value)
    {
        saveFontFaceCssSeparately = value;
    }

    /** The document properties written as meta elements, by name. */
    public LinkedHashMap<String, String> getMetadata()
    {
        return metadata;
    }

    public void setMetadata(LinkedHashMap<String, String> value)
    {
        // The map is stored by reference, not copied, so later changes by the caller are seen
        // through getMetadata; a LinkedHashMap iterates in insertion order.
        metadata = value;
    }

    /** The document title. */
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String value)
    {
        title = value;
    }

    private final FontFactory fontFactory;
    private boolean prettyFormat;
    private boolean exportEmbeddedImages;
    private boolean exportEmbeddedFonts;
    private int fontFormat;
    private boolean exportEmbeddedCss;
    private boolean exportEmbeddedSvg;
    /**
     * JPEG quality defaults to 95; the setter does not check it against any range.
     */
    private int jpegQuality = 95;
    /**
     * Page borders are on by default, while the other boolean options start false.
     */
    private boolean showPageBorder = true;
    /**
     * Alignment starts at 0 and the margins at 0 points.
     */
    private int pageHorizontalAlignment;
    private double pageMargins;
    private RenderOptions metafileRenderingOptions;
    /**
     * The folders, callbacks, encoding, metadata, title and metafile options all start null until
     * a setter provides them.
     */
    private String resourcesFolder;
    private String resourcesFolderAlias;
    /**
     * The class-name prefix starts empty, meaning no prefix.
     */
    private String cssClassNamesPrefix = "";
    private ShapeSink warningCallback;
    private ElementVisitor resourceSavingCallback;
    private Encodings encoding;
    private boolean useTargetMachineFonts;
    private boolean saveFontFaceCssSeparately;
    private LinkedHashMap<String, String> metadata;
    private String title;
}
