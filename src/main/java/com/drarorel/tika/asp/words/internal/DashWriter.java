/*
 * Adds a dashed copy of a border shape to an output list. The shape is deep-copied, and the copy's
 * pen, if it has one, receives the given dash style, cap and pattern. The original shape is never
 * modified.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Writes a border line shape with dash settings captured earlier (see DashedLineWriter): the shape
 * goes into the output as a copy whose pen carries those settings, so the shape itself is left as
 * it is.
 */
final class DashWriter
{
    private DashWriter()
    {
    }

    static void write(ArrayList<ShapeNode> nodes, ShapeNode shape, int dashStyle, int lineCap, float[] dashPattern)
    {
        ShapeNode dashed = shape.deepCopy();
        StrokeStyle stroke = dashed.getStroke();
        // A shape without a pen has nothing to dash and is written as it is.
        if (stroke != null)
        {
            stroke.setDashStyle(dashStyle);
            stroke.setDashCap(lineCap);
            // The pattern is cloned, so later changes to the caller's array do not reach the
            // written shape.
            stroke.setDashPattern(dashPattern == null ? null : dashPattern.clone());
        }
        nodes.add(dashed);
    }
}
