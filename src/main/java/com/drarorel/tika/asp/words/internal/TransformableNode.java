/*
 * Adds a lazily created Transform to a fill format and gives each copy of the fill its own
 * transform.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A fill whose pattern (gradient, path gradient) is placed through a transform of its own, from
 * the fill's space into the shape. The transform is created on first read, so it is never null.
 */
public abstract class TransformableNode extends FillFormat2
{
    protected TransformableNode(int fillType)
    {
        super(fillType);
    }

    public final Transform getTransform()
    {
        // Created here on first read, so callers never see null, even after setTransform(null).
        if (transform == null)
            transform = new Transform();
        return transform;
    }

    public final void setTransform(Transform value)
    {
        // Null is accepted; the next getTransform then creates a new default transform.
        transform = value;
    }

    /**
     * The copy has its own transform.
     */
    @Override
    public FillFormat2 copy()
    {
        TransformableNode copy = (TransformableNode) super.copy();
        // The copy gets transform.copy() instead of this fill's reference; when none was created
        // yet, the copy creates its own on first read.
        if (transform != null)
            copy.transform = transform.copy();
        return copy;
    }

    private Transform transform;
}
