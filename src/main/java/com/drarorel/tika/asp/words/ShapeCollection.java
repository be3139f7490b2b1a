/*
 * Gives typed access to the shapes that NodeCollection gathers for a parent node, so that get and
 * toArray return Shape values instead of the base element type.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/** The shapes (node type 18) under a node, at any depth, in document order. */
public class ShapeCollection extends NodeCollection<Shape> {
    /**
     * Package-private, so collections are only built inside this package for a given parent.
     */
    ShapeCollection(CompositeNode parent) {
        super(parent, NodeType.SHAPE, true);
    }

    /** Returns the shape with the specified index. */
    @Override
    public Shape get(int index)
    {
        // Narrows the element type for callers.
        return (Shape)super.get(index);
    }

    /**
     * Gets a regular array of the shapes; a new array on every call.
     */
    @Override
    public Shape[] toArray()
    {
        // toList yields a raw list, so the typed conversion and cast below are what give callers
        // Shape[] rather than Object[].
        ArrayList shapes = toList();
        // A typed Shape[0] makes toArray return Shape[].
        return (Shape[]) shapes.toArray(new Shape[0]);
    }
}
