/*
 * Gives an effect three no-op hooks: one for images, one for colors and one for shapes. A subclass
 * overrides only the hooks for the content it changes, and the caller walking the drawing calls
 * the matching hook for each item.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An effect applied to the content of a drawing: it is handed each image, each solid color and
 * each shape in turn. An effect changes only what it is interested in; the hooks leave the rest as
 * it is unless a subclass overrides them.
 */
public abstract class ByteStreamProcessor
{
    /**
     * Called for an image. Images are kept as they are by default.
     */
    public void visitStream(ImageShape image) throws Exception
    {
        // An image the effect does not change needs no work.
    }

    /**
     * Returns the color to paint instead of the given one. Colors pass through unchanged by
     * default.
     */
    public Color2 transform(Color2 color)
    {
        // Returning the same instance means an effect that leaves this hook alone changes no
        // color, and the caller can keep the original.
        return color;
    }

    /**
     * Called for a shape. Shapes are kept as they are by default.
     */
    public void processDocument(ShapeNode shape)
    {
        // A shape the effect does not change needs no work.
    }
}
