/*
 * Captures the shape and its borders once at construction and derives the dash flag from the
 * shape's stroke. Subclasses supply the two write overloads: one produces output nodes, the other
 * produces path lists.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Base of the writers that turn a shape drawn as a table border line into output nodes or paths.
 * It keeps the shape and the borders it belongs to, and whether the line is drawn dashed.
 */
abstract class ShapeWriterBase
{
    ShapeWriterBase(ShapeNode shape, TableBorders borders)
    {
        this.shape = shape;
        this.borders = borders;
        // A line is drawn with dashes when its pen is not solid (dash style 0) or has a pattern.
        StrokeStyle stroke = shape.getStroke();
        // A null stroke gives false. Any non-null pattern turns dashes on, even when the dash
        // style is 0.
        this.useDashes = stroke != null && (stroke.getDashStyle() != 0 || stroke.getDashPattern() != null);
    }

    /** The shape written. */
    final ShapeNode getShape()
    {
        return shape;
    }

    /** The table borders the line belongs to. */
    final TableBorders getBorders()
    {
        return borders;
    }

    /** Writes the shape into the output nodes. */
    protected abstract void write(ArrayList<ShapeNode> nodes, ShapeNode shape) throws Exception;

    /** Writes the path lists of the line. */
    protected abstract void write(ArrayList<LinePath> paths, ArrayList<LinePath> others) throws Exception;

    /** True when the line is drawn with its dash settings, false for a plain line. */
    protected boolean useDashes;

    private final ShapeNode shape;
    private final TableBorders borders;
}
