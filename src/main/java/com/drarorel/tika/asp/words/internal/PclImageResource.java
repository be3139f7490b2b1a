/*
 * Takes a resource name from the context's resources and the image bytes and crop from the canvas,
 * all at construction, and the three getters return them unchanged.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One distinct image of a PCL conversion: its resource name ("I1", "I2", ... in the order the
 * images are first met, as FontImageRegistry.createName gives it) and the image data with the
 * crop it is drawn with.
 */
final class PclImageResource
{
    PclImageResource(ConvertContext context, ImageCanvasSource canvas)
    {
        this.name = context.getResources().createName(2);
        // The array is kept as the canvas returns it, and getImageBytes hands out that same
        // reference.
        this.imageBytes = canvas.getImageBytes();
        this.crop = canvas.getCrop();
    }

    /** The resource name. */
    final String getName()
    {
        return name;
    }

    final byte[] getImageBytes()
    {
        return imageBytes;
    }

    /** The crop of the image, or null when it is drawn whole. */
    final ImageCrop getCrop()
    {
        return crop;
    }

    private final String name;
    private final byte[] imageBytes;
    private final ImageCrop crop;
}
