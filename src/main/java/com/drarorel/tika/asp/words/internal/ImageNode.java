/*
 * Holds the state of an image fill: the bytes, a transform, a wrap-mode layer index, an opacity,
 * optional mask colours and a source rectangle. The fields are plain mutable state set through
 * setters. Only applyTransform and copy do work, and both leave the image bytes alone. The
 * transform is recreated whenever it is read as null.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An image fill (fill type 2): the picture drawn through its transform, from the image's pixel
 * space into the shape. The layer index is the brush wrap mode of a tiled fill (0 tile, 1 flip
 * x, 2 flip y, 3 flip both, 4 clamp).
 */
public class ImageNode extends FillFormat2
{
    /**
     * An image that is drawn smoothed; the flag argument does not change that.
     */
    public ImageNode(byte[] imageBytes, boolean smoothed)
    {
        this(imageBytes);
        this.smoothed = true;
    }

    public ImageNode(byte[] imageBytes)
    {
        this(imageBytes, 0);
    }

    public ImageNode(byte[] imageBytes, int layerIndex)
    {
        super(2);
        this.imageBytes = imageBytes;
        this.transform = new Transform();
        this.layerIndex = layerIndex;
    }

    public final byte[] getImageBytes()
    {
        return imageBytes;
    }

    public final void setImageBytes(byte[] value)
    {
        imageBytes = value;
    }

    /**
     * The transform from the image's pixel space into the shape; created on first read, so never
     * null.
     */
    public final Transform getTransform()
    {
        // A null stored through setTransform is replaced here, so callers never need to check for
        // it.
        if (transform == null)
        {
            transform = new Transform();
        }
        return transform;
    }

    public final void setTransform(Transform value)
    {
        transform = value;
    }

    public final int getLayerIndex()
    {
        return layerIndex;
    }

    public final void setLayerIndex(int value)
    {
        layerIndex = value;
    }

    /**
     * The opacity of the image, 1 opaque and 0 fully transparent; the lowest finite float means
     * none was set.
     */
    public final float getLimit()
    {
        return limit;
    }

    public final void setLimit(float value)
    {
        limit = value;
    }

    /**
     * The colours of the mask the image is drawn through, or null when it has none.
     */
    public final Color2[] getParts()
    {
        return parts;
    }

    public final void setParts(Color2[] value)
    {
        parts = value;
    }

    /**
     * The part of the image's pixel space that is drawn; empty for the whole image.
     */
    public final RectF getBounds()
    {
        return bounds;
    }

    public final void setBounds(RectF value)
    {
        bounds = value;
    }

    public final boolean isSmoothed()
    {
        return smoothed;
    }

    /**
     * The mask colours go through the transformer; the pixels of the image stay as they are.
     */
    @Override
    public void applyTransform(Transformer transformer)
    {
        if (parts != null)
        {
            for (int i = 0; i < parts.length; i++)
            {
                // Each entry is replaced rather than changed in place, so a copy with a cloned
                // array keeps its own colours.
                parts[i] = transformer.transform(parts[i]);
            }
        }
    }

    /**
     * The copy has its own transform and mask colours; the image bytes are shared.
     */
    @Override
    public FillFormat2 copy()
    {
        // The cast relies on super.copy producing an object of this class; the shared fields it
        // copies are then replaced with independent ones.
        ImageNode result = (ImageNode) super.copy();
        // Going through getTransform gives the copy a transform of its own even when this one is
        // still null.
        result.transform = getTransform().copy();
        if (parts != null)
        {
            // A shallow clone shares the Color2 entries, which is enough because applyTransform
            // only replaces entries.
            result.parts = parts.clone();
        }
        return result;
    }

    private byte[] imageBytes;
    private Transform transform;
    private int layerIndex;
    /**
     * -Float.MAX_VALUE marks an opacity that was never set, apart from every value in 0..1.
     */
    private float limit = -Float.MAX_VALUE;
    private Color2[] parts;
    private RectF bounds = RectF.EMPTY;
    private boolean smoothed;
}
