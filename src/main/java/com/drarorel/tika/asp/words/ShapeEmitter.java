/*
 * Base for per-shape resolvers. It holds the shape being drawn and exposes that shape's data. It
 * builds the drawable content by asking NodeUtils for a resolver that suits the shape and passing
 * the series data to that resolver.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;

/**
 * Base of the resolvers that draw one shape: it keeps the shape and builds the shape's content
 * through the renderer that fits the kind of the shape's data.
 */
abstract class ShapeEmitter implements ResourceResolver
{
    ShapeEmitter(final ShapeBase base)
    {
        // The shape is fixed at construction; subclasses reach it only through getBase.
        this.base = base;
    }

    /** The shape drawn. */
    final ShapeBase getBase()
    {
        return base;
    }

    /** The data of the shape drawn, which carries its shape and its transform. */
    final ShapeWrapper getContext()
    {
        // Read from the shape on every call rather than cached, so it follows the shape's current
        // data.
        return base.getShapeData();
    }

    /**
     * Draws the content of the shape with the renderer of its data kind (see
     * NodeUtils.createResolver).
     */
    protected final Drawable createContent(final SeriesData data) throws Exception
    {
        // The resolver is requested from NodeUtils on every call, and any exception it throws
        // passes to the caller.
        return NodeUtils.createResolver(base).resolve(data);
    }

    private final ShapeBase base;
}
