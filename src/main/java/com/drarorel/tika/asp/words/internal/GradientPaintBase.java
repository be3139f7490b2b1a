/*
 * Holds the state that each custom gradient paint shares with its GradientContextBase, which reads
 * the cycle method and bounds when it is constructed. The matrix is copied both when it is stored
 * and when getMatrix returns it, so callers never hold the live instance.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Paint;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Common state of the custom gradient paints: the paint matrix, the bounds of the painted area,
 * how the gradient repeats outside those bounds, and whether any colour is translucent.
 * <p>
 * Cycle methods: 0 tile, 1 tile flipping x, 2 tile flipping y, 3 tile flipping both, 4 clamp
 * (nothing is painted outside the gradient shape).
 */
abstract class GradientPaintBase implements Paint
{
    protected GradientPaintBase(AffineTransform matrix)
    {
        // A null matrix becomes the identity.
        this.matrix = matrix != null ? new AffineTransform(matrix) : new AffineTransform();
    }

    /**
     * The paint matrix, mapping gradient space to user space. Subclasses concatenate to it.
     */
    protected AffineTransform matrix;

    /**
     * The bounds of the gradient shape in gradient space.
     */
    protected Rectangle2D bounds;

    protected int cycleMethod;

    /**
     * -1 until a colour is set, then Transparency.OPAQUE (1) while every colour is opaque, or
     * Transparency.TRANSLUCENT (3).
     */
    protected int paintType = -1;

    public final AffineTransform getMatrix()
    {
        return new AffineTransform(matrix);
    }

    public final int getCycleMethod()
    {
        return cycleMethod;
    }

    public final Rectangle2D getBounds()
    {
        return bounds;
    }

    /**
     * Clamped gradients leave transparent pixels outside the shape, so they are translucent
     * whatever the colours are.
     */
    @Override
    public int getTransparency()
    {
        // paintType -1, meaning no colour has been set yet, is reported as translucent rather than
        // returned as a value that is not a Transparency constant.
        if (cycleMethod == 4 || paintType == -1)
            return Transparency.TRANSLUCENT;
        return paintType;
    }
}
