/*
 * Picks one of two ShapeTextLayoutBase implementations from a rendering-mode value; only the
 * advanced one receives the cache and the warning callback.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * Chooses the renderer of the 3D effects (extrusion, bevel) of a DrawingML shape by the 3D effects
 * rendering mode: the advanced mode renders the shape as a lit 3D model (BevelShapeEffect, which
 * reuses rendered shapes through the document's cache); the basic mode draws the simplified
 * extrusion of SingleLineLayout.
 */
final class LayoutFactory
{
    private LayoutFactory()
    {
    }

    static ShapeTextLayoutBase createLayout(ShapeEffectParams shape, float zoom, int dml3DEffectsRenderingMode,
            EndMarkerMap<Object> cache, IWarningCallback warningCallback)
    {
        if (dml3DEffectsRenderingMode == Dml3DEffectsRenderingMode.ADVANCED)
            return new BevelShapeEffect(shape, (int) zoom, cache, warningCallback);
        return new SingleLineLayout(shape, (int) zoom);
    }
}
