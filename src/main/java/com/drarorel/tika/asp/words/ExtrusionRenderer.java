/*
 * Wraps one ShapeTextLayoutBase chosen up front. render passes the caller's canvas to that
 * layout's layoutParagraph and returns the canvas it builds, so all the 3D work lives in the
 * layout.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;

/**
 * Draws the drawing of a VML shape with its extrusion (o:extrusion). The drawing is laid out as a
 * 3D model by the layout that NodeUtils.createExtrusionRenderer chose for the extrusion's render
 * mode: lit faces for a solid extrusion, contour lines for a wireframe.
 */
final class ExtrusionRenderer
{
    /**
     * The layout is fixed for the renderer's life; another render mode needs another renderer.
     */
    ExtrusionRenderer(ShapeTextLayoutBase layout)
    {
        this.layout = layout;
    }

    /**
     * The extruded drawing as a new canvas; the given canvas is left as it is. The canvas must be
     * in the shape's own coordinates (without its placement transform), as the frame of the layout
     * is centred on the shape's bounds.
     */
    final DrawCanvas render(DrawCanvas canvas) throws Exception
    {
        return layout.layoutParagraph(canvas);
    }

    private final ShapeTextLayoutBase layout;
}
