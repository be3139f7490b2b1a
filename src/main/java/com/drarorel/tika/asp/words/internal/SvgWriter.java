/*
 * A plain holder of settings: each property is a field with a getter and a setter, none validated
 * or tied to another, so they can be set in any order and any combination. Defaults sit on the
 * fields: page border on, JPEG quality 95, every other flag off, text output mode 0 and every
 * reference null. The font factory is fixed at construction and has no setter. SvgRenderer reads
 * one instance and builds a second per page that copies some of the values and forces
 * writeFragment on.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The settings an SVG renderer writes with: the fonts to measure and embed text with, how text,
 * images and the page are output, and where resources go. The save options build one for each
 * save from their values at that moment.
 */
public final class SvgWriter implements ResourceConfig
{
    public SvgWriter(FontFactory fontFactory)
    {
        // The factory may be null, as in the default options SvgRenderer creates; it cannot be
        // replaced afterwards.
        this.fontFactory = fontFactory;
    }

    public FontFactory getFontFactory()
    {
        return fontFactory;
    }

    /**
     * Indented output, one element a line.
     */
    public boolean getPrettyFormat()
    {
        return prettyFormat;
    }

    public void setPrettyFormat(boolean value)
    {
        prettyFormat = value;
    }

    /**
     * Images are written into the SVG as data URIs rather than saved as separate files.
     */
    public boolean getExportEmbeddedImages()
    {
        return exportEmbeddedImages;
    }

    public void setExportEmbeddedImages(boolean value)
    {
        exportEmbeddedImages = value;
    }

    /**
     * A border is drawn around the page.
     */
    public boolean getShowPageBorder()
    {
        return showPageBorder;
    }

    public void setShowPageBorder(boolean value)
    {
        showPageBorder = value;
    }

    /**
     * Only the svg element is written, without the XML declaration, for SVG that goes inside
     * another document.
     */
    public boolean getWriteFragment()
    {
        return writeFragment;
    }

    public void setWriteFragment(boolean value)
    {
        writeFragment = value;
    }

    /**
     * The svg element takes the whole viewport (width and height 100%) instead of the page size.
     */
    public boolean getFitToViewPort()
    {
        return fitToViewPort;
    }

    public void setFitToViewPort(boolean value)
    {
        fitToViewPort = value;
    }

    /**
     * Quality, 0 to 100, of the images written as JPEG.
     */
    public int getJpegQuality()
    {
        return jpegQuality;
    }

    public void setJpegQuality(int value)
    {
        // No range check: a value outside 0 to 100 is stored as it is.
        jpegQuality = value;
    }

    /**
     * How text is written: 0 as SVG text with embedded fonts, 1 as SVG text with the fonts
     * installed where it is viewed, 2 as placed glyphs (paths).
     */
    public int getTextOutputMode()
    {
        return textOutputMode;
    }

    public void setTextOutputMode(int value)
    {
        // Any int is stored; only the three values the getter describes have a stated meaning.
        textOutputMode = value;
    }

    /**
     * How metafiles on the pages are rendered.
     */
    public RenderOptions getRenderingOptions()
    {
        return renderingOptions;
    }

    public void setRenderingOptions(RenderOptions value)
    {
        // The reference is stored as given; null is accepted.
        renderingOptions = value;
    }

    /**
     * The folder that images and fonts are saved to when they are not embedded; null saves
     * them beside the output file.
     */
    public String getResourcesFolder()
    {
        return resourcesFolder;
    }

    public void setResourcesFolder(String value)
    {
        // Stored as given, with no check that the folder exists.
        resourcesFolder = value;
    }

    /**
     * The folder name written into the SVG in place of resourcesFolder.
     */
    public String getResourcesFolderAlias()
    {
        return resourcesFolderAlias;
    }

    public void setResourcesFolderAlias(String value)
    {
        resourcesFolderAlias = value;
    }

    /**
     * Where warnings about what cannot be written go; null drops them.
     */
    public ShapeSink getWarningCallback()
    {
        return warningCallback;
    }

    public void setWarningCallback(ShapeSink value)
    {
        warningCallback = value;
    }

    /**
     * The document's output metadata (title, subject, author, ...) by name, written into the SVG
     * file.
     */
    public java.util.LinkedHashMap<String, String> getMetadata()
    {
        return metadata;
    }

    public void setMetadata(java.util.LinkedHashMap<String, String> value)
    {
        // Keeps the caller's map itself, not a copy, so later changes to that map are seen through
        // the getter; null is accepted.
        metadata = value;
    }

    /**
     * Told of each image or font resource before it is written, so the caller can rename or
     * redirect it; null saves resources as named.
     */
    public ElementVisitor getResourceSavingCallback()
    {
        return resourceSavingCallback;
    }

    public void setResourceSavingCallback(ElementVisitor value)
    {
        // Null is accepted and stored like any other value.
        resourceSavingCallback = value;
    }

    private FontFactory fontFactory;
    private java.util.LinkedHashMap<String, String> metadata;
    private ElementVisitor resourceSavingCallback;
    private boolean prettyFormat;
    private boolean exportEmbeddedImages;
    /**
     * On by default, unlike every other flag here.
     */
    private boolean showPageBorder = true;
    private boolean writeFragment;
    private boolean fitToViewPort;
    /**
     * The quality used when the setter is never called.
     */
    private int jpegQuality = 95;
    /**
     * Zero by default, which the getter describes as SVG text with embedded fonts.
     */
    private int textOutputMode;
    private RenderOptions renderingOptions;
    private String resourcesFolder;
    private String resourcesFolderAlias;
    private ShapeSink warningCallback;
}
