package com.drarorel.tika.asp.words;

/**
 * Builds the drawing tree. current receives appends, and stack holds its ancestors in push order.
 */
final class RenderState
{
    RenderState(com.drarorel.tika.asp.words.internal.CompositeNode2 current, DocumentLayoutSettings options)
    {
        this.current = current;
        this.options = options;
        stack = new com.drarorel.tika.asp.words.internal.ObjectStack<com.drarorel.tika.asp.words.internal.CompositeNode2>();
    }

    /**
     * Saves the current container, attaches value as its child, then makes value current. Every
     * push needs a matching pop to restore the parent.
     */
    final void pushContainer(com.drarorel.tika.asp.words.internal.CompositeNode2 value)
    {
        stack.push(current);
        current.append(value);
        current = value;
    }

    /**
     * Creates a translation-only canvas from a packed offset and makes it the current container.
     */
    final com.drarorel.tika.asp.words.internal.DrawCanvas pushTransform(long transform, boolean visible)
    {
        com.drarorel.tika.asp.words.internal.DrawCanvas canvas = new com.drarorel.tika.asp.words.internal.DrawCanvas();

        canvas.setTransform(createMatrix(transform));
        canvas.setVisible(visible);
        pushContainer(canvas);

        return canvas;
    }

    final com.drarorel.tika.asp.words.internal.ValueNode pushLayer(int gate)
    {
        com.drarorel.tika.asp.words.internal.ValueNode layer = new com.drarorel.tika.asp.words.internal.ValueNode(gate);
        pushContainer(layer);
        return layer;
    }

    // The low 32 bits of a packed point hold the x coordinate as float bits.
    private static com.drarorel.tika.asp.words.internal.Transform createMatrix(long transform)
    {
        return new com.drarorel.tika.asp.words.internal.Transform(1f, 0f, 0f, 1f, Float.intBitsToFloat((int) transform), com.drarorel.tika.asp.words.internal.FixedPoint.getY(transform));
    }

    final void pop()
    {
        current = stack.pop();
    }

    final void addElement(com.drarorel.tika.asp.words.internal.Drawable element)
    {
        current.append(element);
    }

    final void addFill(com.drarorel.tika.asp.words.internal.RectF bounds, com.drarorel.tika.asp.words.internal.Color2 color)
    {
        com.drarorel.tika.asp.words.internal.ShapeNode node = com.drarorel.tika.asp.words.internal.ShapeNode.fromRect(bounds);
        node.setStrokeStyle(new com.drarorel.tika.asp.words.internal.StrokeStyle(color));

        addElement(node);
    }

    /**
     * Must be balanced by flush, which pops the same shading context.
     */
    final void applyShading(Shading pattern)
    {
        shadingContext.push(pattern);
    }

    final void flush()
    {
        shadingContext.pop();
    }

    final com.drarorel.tika.asp.words.internal.Color2 mapShading(com.drarorel.tika.asp.words.internal.Color2 color)
    {
        return shadingContext.resolveColor(color);
    }

    final com.drarorel.tika.asp.words.internal.Color2 mergeShading(com.drarorel.tika.asp.words.internal.Color2 foreground, com.drarorel.tika.asp.words.internal.Color2 background)
    {
        return shadingContext.resolve(foreground, background);
    }

    final boolean canOptimize(Shading pattern)
    {
        return shadingContext.isReadable(pattern, options.getOptimizeOutput());
    }

    final void setOffset(long value)
    {
        offset = value;
    }

    /**
     * Returns the sum without changing the stored offset. Offsets (1,2) and (3,4) give (4,6).
     */
    final long addOffset(long value)
    {
        return com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int) offset) + Float.intBitsToFloat((int) value), com.drarorel.tika.asp.words.internal.FixedPoint.getY(offset) + com.drarorel.tika.asp.words.internal.FixedPoint.getY(value));
    }

    /**
     * Only the location is shifted; the size is kept as is.
     */
    final com.drarorel.tika.asp.words.internal.RectF transformRect(com.drarorel.tika.asp.words.internal.RectF value)
    {
        return new com.drarorel.tika.asp.words.internal.RectF(addOffset(value.getLocation()), value.getSize());
    }

    final com.drarorel.tika.asp.words.internal.CompositeNode2 getCurrent()
    {
        return current;
    }

    final DocumentLayoutSettings getOwner()
    {
        return options;
    }

    private ShadingStack shadingContext = new ShadingStack();
    private com.drarorel.tika.asp.words.internal.CompositeNode2 current;
    private com.drarorel.tika.asp.words.internal.ObjectStack<com.drarorel.tika.asp.words.internal.CompositeNode2> stack;
    private long offset = 0;
    private DocumentLayoutSettings options;
}
