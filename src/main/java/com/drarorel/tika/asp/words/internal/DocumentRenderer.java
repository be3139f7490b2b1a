/*
 * Holds XPS output settings that callers set before writing and the writer reads back. The outline
 * and metafile options are created lazily on the first get, so those getters never return null,
 * even after a setter stored null. The default metafile options are built over the same font
 * factory passed to the constructor. getLayout is the LayoutProvider view of the warning callback
 * and substitutes a default sink when none is set.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Settings of an XPS output (see XpsWriter), built from the public XPS save options: the fonts
 * text is drawn with, the document outline, how metafiles are played back, the flavour of the
 * package (XPS or OpenXPS), where warnings go and the JPEG quality.
 */
public final class DocumentRenderer implements LayoutProvider
{
    /** Settings whose fonts come from the given factory. */
    public DocumentRenderer(FontFactory fontFactory)
    {
        // The factory is fixed for the life of these settings.
        this.fontFactory = fontFactory;
    }

    public final FontFactory getFontFactory()
    {
        return fontFactory;
    }

    /**
     * Which headings and bookmarks go into the document outline of the package; never null (an
     * outline of default settings until one is set).
     */
    public final OutlineOptions getOutlineSettings()
    {
        if (outlineSettings == null)
            outlineSettings = new OutlineOptions();
        return outlineSettings;
    }

    public final void setOutlineSettings(OutlineOptions value)
    {
        // Storing null drops the options; the next getOutlineSettings builds fresh defaults.
        outlineSettings = value;
    }

    /**
     * How WMF and EMF pictures are played back into page content; the defaults over the font
     * factory until options are set.
     */
    public final RenderOptions getMetafileOptions()
    {
        if (metafileOptions == null)
            metafileOptions = new RenderOptions(fontFactory);
        return metafileOptions;
    }

    public final void setMetafileOptions(RenderOptions value)
    {
        // Null works the same way: the next getMetafileOptions rebuilds defaults over fontFactory.
        metafileOptions = value;
    }

    /** True for an OpenXPS (ECMA-388) package, false for the original XPS. */
    public final boolean isOpenXpsFormat()
    {
        return openXpsFormat;
    }

    public final void setOpenXpsFormat(boolean value)
    {
        openXpsFormat = value;
    }

    /** The sink warnings go to, or null for none. */
    public final ShapeSink getWarningCallback()
    {
        return warningCallback;
    }

    public final void setWarningCallback(ShapeSink value)
    {
        warningCallback = value;
    }

    /** The warning sink, the default one when no callback was set. */
    @Override
    public final ShapeSink getLayout()
    {
        // Unlike getWarningCallback, this never yields null, so warnings can be reported without a
        // check.
        return warningCallback != null ? warningCallback : ShapeSinkDefaults.DEFAULT;
    }

    public final int getJpegQuality()
    {
        return jpegQuality;
    }

    /**
     * Accepts 0 to 100 inclusive; anything else throws and keeps the current value (95 by
     * default).
     */
    public final void setJpegQuality(int value)
    {
        if (value < 0 || value > 100)
            throw new IllegalArgumentException("value");
        jpegQuality = value;
    }

    private final FontFactory fontFactory;
    private OutlineOptions outlineSettings;
    private RenderOptions metafileOptions;
    /**
     * False by default, so the original XPS flavour is written unless this is set.
     */
    private boolean openXpsFormat;
    private ShapeSink warningCallback;
    private int jpegQuality = 95;
}
