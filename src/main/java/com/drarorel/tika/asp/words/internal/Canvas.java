/*
 * Wraps one Graphics2D created on the bitmap's image. Fills draw through it straight into the
 * image. Call dispose once drawing is done, to free the graphics context.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws on a Bitmap through its java.awt image. dispose releases the graphics; the bitmap stays.
 */
public final class Canvas
{
    public Canvas(Bitmap bitmap)
    {
        // Each Canvas creates its own graphics context, so the colour set by one fill does not
        // affect another canvas on the same bitmap.
        graphics = bitmap.getImage().createGraphics();
    }

    /** Fills the rectangle at (x, y) of the given width and height with the colour. */
    public void fillRectangle(Color2 color, float x, float y, float width, float height)
    {
        graphics.setColor(color.toColor());
        graphics.fill(new Rectangle2D.Float(x, y, width, height));
    }

    public void dispose()
    {
        graphics.dispose();
    }

    private final Graphics2D graphics;
}
