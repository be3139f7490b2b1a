/*
 * Greys an image or a single colour with one shared matrix: visitStream hands the matrix to the
 * image's attributes to apply when the image is drawn, and transform applies it to one colour at
 * once.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Draws a picture and its colours in shades of grey (the grayscale option of a picture), using the
 * luma weights 0.299, 0.587 and 0.114. Alpha is kept.
 */
public final class GrayScaleEffect extends ByteStreamProcessor
{
    @Override
    public final void visitStream(ImageShape image)
    {
        image.getAttributes().setColorMatrix(MATRIX);
    }

    @Override
    public final Color2 transform(Color2 color)
    {
        if (color == null || color.isEmpty())
            return color;
        // Pure red (255, 0, 0) gives 0.299 × 255 ≈ 76 in each of red, green and blue; a null or
        // empty colour skips the matrix and comes back as it was.
        return ColorMatrix.transform(color, MATRIX);
    }

    /**
     * Each of red, green and blue becomes the same weighted sum; row i is the input channel.
     */
    private static final ColorMatrix MATRIX = new ColorMatrix(new float[][] {
            { 0.299f, 0.299f, 0.299f, 0f, 0f },
            { 0.587f, 0.587f, 0.587f, 0f, 0f },
            { 0.114f, 0.114f, 0.114f, 0f, 0f },
            { 0f, 0f, 0f, 1f, 0f },
            { 0f, 0f, 0f, 0f, 1f } });
}
