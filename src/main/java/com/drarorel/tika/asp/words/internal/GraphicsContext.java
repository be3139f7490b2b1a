/*
 * Wraps the Graphics2D created from a Bitmap's image and tracks the accumulated scale beside it. A
 * caller runs initialize to reset the transform and hints, may then turn on anti-aliasing or
 * higher quality, applies setScale, draws through fillRectangle or getGraphics, and ends with
 * dispose.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

/**
 * The Java2D graphics of a bitmap that drawings are rendered into. Coordinates are in points
 * once setScale has set how many pixels a point covers.
 */
public class GraphicsContext
{
    public GraphicsContext(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            throw new NullPointerException("bitmap");
        }
        this.bitmap = bitmap;
        // One Graphics2D serves the whole life of the context; every method draws through it.
        this.graphics = bitmap.getImage().createGraphics();
    }

    /**
     * Resets the transform and sets the rendering defaults: plain quality, pure strokes and
     * fractional text metrics, which keep text positions independent of the resolution.
     */
    public void initialize()
    {
        graphics.setTransform(new AffineTransform());
        // Anti-aliasing is switched off here, so enableAntiAliasing only takes effect when it is
        // called after initialize.
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // Matches the identity transform just set, so getScale counts from here.
        scale = 1.0F;
    }

    public void enableAntiAliasing()
    {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void enableHighQualityRendering()
    {
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    }

    /**
     * Fills a rectangle in the current coordinates with the colour.
     */
    public void fillRectangle(Color2 color, float x, float y, int width, int height)
    {
        Color previous = graphics.getColor();
        // The second argument keeps the alpha of the ARGB value, so translucent colours blend with
        // what is already drawn.
        graphics.setColor(new Color(color.toArgb(), true));
        graphics.fill(new java.awt.geom.Rectangle2D.Float(x, y, width, height));
        // Restoring the colour keeps this call from changing the colour that later drawing through
        // getGraphics uses.
        graphics.setColor(previous);
    }

    /**
     * Scales the coordinates by the factor, on top of the current transform.
     */
    public void setScale(float value)
    {
        graphics.scale(value, value);
        // Scales multiply: setScale(2) followed by setScale(1.5) gives 3; transforms applied
        // directly through getGraphics are not counted.
        scale *= value;
    }

    /**
     * The scale setScale has applied since initialize.
     */
    public float getScale()
    {
        return scale;
    }

    public Graphics2D getGraphics()
    {
        return graphics;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    /**
     * Finishes drawing; the context is not used after this.
     */
    public void dispose()
    {
        // Releases the Graphics2D; what was drawn stays in the bitmap's image.
        graphics.dispose();
    }

    private final Bitmap bitmap;
    private final Graphics2D graphics;
    private float scale = 1.0F;
}
