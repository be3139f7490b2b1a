/*
 * Holds one save's PCL renderer settings as plain mutable fields. Only the font factory is fixed
 * at construction. The rest start with defaults, and setters replace them, storing what they are
 * given without checks.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The settings a PCL renderer writes with: the fonts to measure text with, how metafiles are
 * rendered, whether transformed elements are rasterized, the printer fonts and the font used when
 * a font is not among them, and where warnings go. PclSaveOptions builds one for each save from
 * its values at that moment.
 */
public final class Host
{
    public Host(FontFactory fontSettings)
    {
        this.fontSettings = fontSettings;
    }

    /** The fonts text is measured and drawn with. */
    public FontFactory getFontSettings()
    {
        return fontSettings;
    }

    public RenderOptions getRenderingOptions()
    {
        return renderingOptions;
    }

    public void setRenderingOptions(RenderOptions value)
    {
        renderingOptions = value;
    }

    /** Transformed (rotated, skewed) text and images are drawn as raster images. */
    public boolean getRasterizeTransformedElements()
    {
        return rasterizeTransformedElements;
    }

    public void setRasterizeTransformedElements(boolean value)
    {
        rasterizeTransformedElements = value;
    }

    /** Document font name -> printer font name. */
    public EndMarkerMap<String> getPrinterFontMap()
    {
        // The map itself is returned, so entries added through it change this Host.
        return printerFontMap;
    }

    public void setPrinterFontMap(EndMarkerMap<String> value)
    {
        printerFontMap = value;
    }

    /** The font used when a font is not found among the printer fonts. */
    public String getFallbackFontName()
    {
        return fallbackFontName;
    }

    public void setFallbackFontName(String value)
    {
        fallbackFontName = value;
    }

    /** Where the renderer's warnings go (kind, source, message). */
    public ShapeSink getLogger()
    {
        return logger;
    }

    public void setWarningCallback(ShapeSink value)
    {
        // This setter pairs with getLogger, despite the different name.
        logger = value;
    }

    private final FontFactory fontSettings;
    private RenderOptions renderingOptions;
    /**
     * Transformed elements are rasterized by default, the printer font map starts empty, and the
     * fallback font is Arial; rendering options and the warning sink start null.
     */
    private boolean rasterizeTransformedElements = true;
    private EndMarkerMap<String> printerFontMap = new EndMarkerMap<String>();
    private String fallbackFontName = "Arial";
    private ShapeSink logger;
}
