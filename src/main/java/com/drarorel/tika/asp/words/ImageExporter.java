/*
 * Turns a drawable into image output. The static save and render methods each build a one-time
 * exporter that holds the source, packed dimensions, options, warning callback and font factory.
 * save picks a path by save format, and render returns a bitmap. TIFF, PNG, BMP, JPEG and GIF go
 * through renderImage. It sizes a bitmap, draws into it through a graphics context and applies
 * colour adjustments, and it can also return a copy with transparency removed. SVG is drawn onto a
 * page canvas through SvgRenderer. EMF is written by EmfExporter, which the source accepts as a
 * visitor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.SvgRenderer;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.GraphicsContext;
import com.drarorel.tika.asp.words.internal.EmfExporter;
import com.drarorel.tika.asp.words.internal.ImageAdjustment;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LayoutRenderer;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PageCanvas;
import com.drarorel.tika.asp.words.internal.SvgWriter;

/**
 Renders a drawable into a bitmap, or saves it in the requested image format.
 */
final class ImageExporter 
{
    private ImageExporter(Drawable source, long dimensions,
                          ImageSaveOptions saveOptions,
                          IWarningCallback warningCallback,
                          FontFactory fontFinder)
    {
        this.source = source;
        this.dimensions = dimensions;
        this.saveOptions = saveOptions;
        this.warningCallback = warningCallback;
        // The font factory is kept as renderOptions; it is later passed to both
        // createConfiguredRenderer and createRenderingOptions.
        this.renderOptions = fontFinder;
    }

    final static void save(Drawable source, long dimensions,
                           InputSource output,
                           ImageSaveOptions saveOptions,
                           IWarningCallback warningCallback,
                           FontFactory renderOptions) throws java.lang.Exception
    {
        ImageExporter exporter = new ImageExporter(source, dimensions,
                                                    saveOptions, warningCallback, renderOptions);

        exporter.saveByFormat(output);
    }

    final static Bitmap render(Drawable source, long dimensions,
                               ImageSaveOptions saveOptions,
                               IWarningCallback warningCallback,
                               FontFactory renderOptions) throws java.lang.Exception
    {
        ImageExporter exporter = new ImageExporter(source, dimensions,
                                                    saveOptions, warningCallback, renderOptions);

        return exporter.renderImage();
    }

    private void saveByFormat(InputSource output) throws java.lang.Exception
    {
        switch (saveOptions.getSaveFormat())
        {
            case SaveFormat.SVG:
                saveMetafile(output);
                break;

            case SaveFormat.TIFF:
                {
                    Bitmap bitmap = renderImage();
                    try
                    {
                        bitmap.saveTiff(output,
                                   saveOptions.getTiffCompressionCode(),
                                   saveOptions.getTiffBinarizationMethodCode(),
                                   saveOptions.getThresholdForFloydSteinbergDithering());
                    }
                    finally
                    {
                        // Disposed in finally so the bitmap is released even when writing fails;
                        // the PNG, BMP, JPEG and GIF branches follow the same pattern.
                        bitmap.dispose();
                    }
                }

                break;

            case SaveFormat.PNG:
                {
                    Bitmap bitmap = renderImage();
                    try
                    {
                        bitmap.save(output, 6);
                    }
                    finally
                    {
                        bitmap.dispose();
                    }
                }

                break;

            case SaveFormat.BMP:
                {
                    Bitmap bitmap = renderImage();
                    try
                    {
                        bitmap.save(output, 7);
                    }
                    finally
                    {
                        bitmap.dispose();
                    }
                }

                break;

            case SaveFormat.EMF:
                saveWithGraphics(output);
                break;

            case SaveFormat.JPEG:
                {
                    Bitmap bitmap = renderImage();
                    try
                    {
                        bitmap.saveJpeg(output, saveOptions.getJpegQuality());
                    }
                    finally
                    {
                        bitmap.dispose();
                    }
                }

                break;

            case SaveFormat.GIF:
                {
                    Bitmap bitmap = renderImage();
                    try
                    {
                        bitmap.save(output, 9);
                    }
                    finally
                    {
                        bitmap.dispose();
                    }
                }

                break;

            default:
                // Any save format value not listed above throws here instead of writing nothing.
                throw new java.lang.IllegalStateException("Unexpected image save format requested.");
        }
    }

    private Bitmap renderImage() throws java.lang.Exception
    {
        // Compute the bitmap dimensions.
        long size = computeSize(dimensions, saveOptions);
        // The packed size holds width in the low 32 bits and height in the high 32 bits; for
        // example 0x0000012C000000C8 gives a 200 by 300 bitmap.
        Bitmap bitmap = new Bitmap((int)size, (int)(size >>> 32),
            saveOptions.getHorizontalResolution(), saveOptions.getVerticalResolution(),
            saveOptions.getPixelFormatCode());

        GraphicsContext gr = new GraphicsContext(bitmap);
        
        try {
            renderToContext(gr, size);
        } finally {
            // The context is disposed before the adjustments below, and also when rendering
            // throws.
            gr.dispose();
        }
        
        // Apply the color mode, brightness and contrast settings.

        int imageColorModeCode = saveOptions.getImageColorModeCode() ;
        
        float brightness = saveOptions.getImageBrightness() ;
        
        float contrast = saveOptions.getImageContrast() ;

        bitmap.applyAdjustment(new ImageAdjustment(imageColorModeCode, brightness, contrast)) ;

        // When post-processing applies, a new Bitmap made from the adjusted image is returned with
        // transparency removed; otherwise the adjusted bitmap itself is returned.
        if (shouldPostProcess()) {

            Bitmap bitmap2 = new Bitmap(bitmap.getImage()) ;

            bitmap2.removeTransparency() ;

            return bitmap2 ;
        }

        return bitmap;
    }

    private boolean shouldPostProcess()
    {
        // True only for a transparent pixel format whose save format is not TIFF and whose TIFF
        // compression code is neither 3 nor 4; for example a transparent PNG with compression code
        // 3 stays transparent.
        if (saveOptions.isTransparentPixelFormat())
        {
            if (saveOptions.getSaveFormat() == SaveFormat.TIFF ||
                    saveOptions.getTiffCompressionCode() == 3 ||
                    saveOptions.getTiffCompressionCode() == 4)
                return false;

            return true;
        }

        return false;
    }

    private void saveMetafile(InputSource output) throws java.lang.Exception
    {
        // The low 32 bits of dimensions are the width's float bits and FloatUtil.unpackY extracts
        // the height; unlike renderImage, no scale or resolution conversion is applied here.
        PageCanvas canvas = new PageCanvas(
                Float.intBitsToFloat((int)dimensions),
                FloatUtil.unpackY(dimensions));

        canvas.append(source);

        SvgWriter occurrance = saveOptions.createConfiguredRenderer(renderOptions,
                warningCallback);

        SvgRenderer renderer = new SvgRenderer(output, occurrance, null);

        // The single page is rendered between begin and end, which frame the SVG output.
        renderer.begin();
        renderer.renderPage(canvas);
        renderer.end();
    }

    private void saveWithGraphics(InputSource output) throws java.lang.Exception
    {
        EmfExporter renderer = new EmfExporter(output, dimensions,
                saveOptions.getHorizontalResolution(), saveOptions.getVerticalResolution());

        // All settings below are applied after beginExport and before the source visits the
        // exporter, so they are in place for everything drawn; endExport finishes the output.
        renderer.beginExport();

        if (saveOptions.getUseAntiAliasing())
        {
            int ANTI_ALIASING_MODE = 2 ;

            renderer.setSmoothingMode(ANTI_ALIASING_MODE);
        }

        if (saveOptions.getUseHighQualityRendering())
        {
            int RENDERING_HINT_HIGH_QUALITY_BICUBIC = 7 ;

            renderer.setInterpolationMode(RENDERING_HINT_HIGH_QUALITY_BICUBIC);
        }

        // The paper colour is used as background only when output optimisation is on, matching the
        // fill in renderToContext.
        if (saveOptions.getOptimizeOutputFlag())
            renderer.setBackground(saveOptions.getPaperColorValue());

        renderer.setScale(saveOptions.getScale());

        source.accept(renderer);
        renderer.endExport();
    }

    private void renderToContext(GraphicsContext context, long size) throws java.lang.Exception
    {
        // Initialisation comes first so the quality flags, fill and scale below are set on a
        // prepared context.
        context.initialize();
        if (saveOptions.getUseAntiAliasing())
            context.enableAntiAliasing();

        if (saveOptions.getUseHighQualityRendering())
            context.enableHighQualityRendering();

        if (saveOptions.getOptimizeOutputFlag()) {
            Color2 background = saveOptions.getPaperColorValue();

            // Fills from the origin over the same width and height the bitmap was created with.
            context.fillRectangle(background, 0.0F, 0.0F, (int)size, (int)(size >>> 32));
        }

        // The scale is set only after the background fill, so the fill is issued before any
        // scaling is in place.
        context.setScale(saveOptions.getScale());

        WarningCallbackAdapter wcallback = new WarningCallbackAdapter(warningCallback);

        LayoutRenderer layoutRenderer = new LayoutRenderer(wcallback,
            saveOptions.getMetafileRenderingOptions().createRenderingOptions(renderOptions,
                saveOptions.getOptimizeOutput()),
            saveOptions.getGraphicsQualityOptions() != null ?
                saveOptions.getGraphicsQualityOptions().toRenderingHints() : null);

        layoutRenderer.render(source, context);
    }

    private Drawable source;
    /**
     * Packed width and height of the source; its layout is read differently by saveMetafile and
     * computeSize.
     */
    private long dimensions = 0;
    private ImageSaveOptions saveOptions;
    private IWarningCallback warningCallback;
    private FontFactory renderOptions;

    private static long computeSize(long dimensions, ImageSaveOptions saveOptions)
    {
        // JPEG uses its own pixel size conversion; every other format goes through toPixelSize
        // with the same scale and resolutions.
        if (saveOptions.getSaveFormat() == SaveFormat.JPEG)
            return NodeUtils.toJpegPixelSize(dimensions,
                saveOptions.getScale(),
                saveOptions.getHorizontalResolution(),
                saveOptions.getVerticalResolution());
        else
            return NodeUtils.toPixelSize(dimensions,
                saveOptions.getScale(),
                saveOptions.getHorizontalResolution(),
                saveOptions.getVerticalResolution());
    }
}
