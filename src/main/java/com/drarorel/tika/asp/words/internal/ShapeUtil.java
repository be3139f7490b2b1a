/*
 * A single static check that decides whether a path's bounds fall outside the range where passing
 * the path straight to Java 2D keeps its precision.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Helpers for handing shape paths to Java 2D.
 */
final class ShapeUtil
{
    private ShapeUtil()
    {
    }

    /**
     * True for a path with coordinates outside the 16-bit range (beyond +-32767 on either axis).
     * Java 2D takes a special route for a GeneralPath it is handed directly, which loses precision
     * for such coordinates; PathPainter then fills the path through a ShapeWrapper (or in device
     * space), which takes the general route. An empty path never needs it.
     */
    static boolean needsWrapping(Shape path)
    {
        if (path == null)
            return false;
        Rectangle2D bounds = path.getBounds2D();
        // Rectangle2D.isEmpty is also true for zero width or height, so a straight horizontal or
        // vertical line is never wrapped, even far out.
        if (bounds.isEmpty())
            return false;
        // Example: bounds with x from -100 to 40000 exceed the limit on maxX and return true.
        return Math.abs(bounds.getMinX()) > LIMIT || Math.abs(bounds.getMaxX()) > LIMIT
                || Math.abs(bounds.getMinY()) > LIMIT || Math.abs(bounds.getMaxY()) > LIMIT;
    }

    /**
     * The comparisons are strict, so a coordinate of exactly 32767 does not trigger wrapping.
     */
    private static final double LIMIT = 32767.0;
}
