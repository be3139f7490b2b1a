/*
 * Holds the user's choices for drawing WMF and EMF metafiles and turns them into the RenderOptions
 * the metafile players are given. A new instance has rendering mode 0 and all three flags true.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.RenderOptions;

/**
 * How WMF and EMF metafiles are rendered when a document is saved to a fixed page format or an
 * image.
 */
public class MetafileRenderingOptions
{
    /**
     * How metafiles are rendered: 0 as vector graphics where possible, falling back to a bitmap
     * (the default), 1 as vector graphics, 2 as bitmaps.
     */
    public int getRenderingMode()
    {
        return renderingMode;
    }

    public void setRenderingMode(int value)
    {
        // The value is stored without a range check.
        renderingMode = value;
    }

    /**
     * Whether raster operations are emulated when a metafile is drawn. True by default.
     */
    public boolean getEmulateRasterOperations()
    {
        return emulateRasterOperations;
    }

    public void setEmulateRasterOperations(boolean value)
    {
        emulateRasterOperations = value;
    }

    /**
     * Whether a WMF that holds an EMF is rendered from that EMF. True by default.
     */
    public boolean getUseEmfEmbeddedToWmf()
    {
        return useEmfEmbeddedToWmf;
    }

    public void setUseEmfEmbeddedToWmf(boolean value)
    {
        useEmfEmbeddedToWmf = value;
    }

    /**
     * Whether WMF fonts are scaled to the size the metafile is drawn at. True by default.
     */
    public boolean getScaleWmfFontsToMetafileSize()
    {
        return scaleWmfFontsToMetafileSize;
    }

    public void setScaleWmfFontsToMetafileSize(boolean value)
    {
        scaleWmfFontsToMetafileSize = value;
    }

    /**
     * The settings the metafile players work with: these options, the document's fonts and the
     * save options' optimize-output flag.
     */
    final RenderOptions createRenderingOptions(Document document, boolean optimizeOutput)
    {
        // The document's custom properties serve as the font factory, so metafile text is drawn
        // with the document's fonts.
        return createRenderingOptions(document.getCustomProperties(), optimizeOutput);
    }

    /**
     * The settings the metafile players work with, drawing text with the given fonts.
     */
    final RenderOptions createRenderingOptions(FontFactory fontResolver, boolean optimizeOutput)
    {
        // Only the three flags and optimizeOutput are copied into the new RenderOptions, and each
        // call builds a fresh one, so later changes to this object do not reach options already
        // created.
        RenderOptions options = new RenderOptions(fontResolver);
        options.setEmulateRasterOperations(emulateRasterOperations);
        options.setUseEmfEmbeddedToWmf(useEmfEmbeddedToWmf);
        options.setScaleWmfFontsToMetafileSize(scaleWmfFontsToMetafileSize);
        options.setOptimizeOutput(optimizeOutput);
        return options;
    }

    /**
     * The Java default of 0 gives the default mode.
     */
    private int renderingMode;
    private boolean emulateRasterOperations = true;
    private boolean useEmfEmbeddedToWmf = true;
    private boolean scaleWmfFontsToMetafileSize = true;
}
