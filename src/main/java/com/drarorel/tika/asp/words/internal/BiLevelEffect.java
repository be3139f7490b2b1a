/*
 * Turns a picture black and white in two ways. For a whole image, visitStream sets a grey matrix
 * and a 0.5 threshold on its attributes. For single colours, transform computes the same luma and
 * cut directly.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Draws a picture and its colours in black and white only (the bi-level option of a picture):
 * each colour is first turned to grey with the luma weights 0.299, 0.587 and 0.114, then a grey
 * of half intensity or more becomes white and a darker one black. Alpha is kept.
 */
public final class BiLevelEffect extends ByteStreamProcessor
{
    @Override
    public final void visitStream(ImageShape image)
    {
        image.getAttributes().setColorMatrix(GRAY_MATRIX);
        image.getAttributes().setThreshold(0.5f);
    }

    @Override
    public final Color2 transform(Color2 color)
    {
        if (color == null || color.isEmpty())
            return color;
        // Example: red 200, green 100, blue 50 gives 59.8 + 58.7 + 5.7 = 124.2, rounded to 124.
        long luma = Math.round(0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue());
        // 128 is the integer half of the 0 to 255 range and matches the 0.5 image threshold, so
        // 124 becomes black.
        int level = luma >= 128 ? 255 : 0;
        return Color2.fromArgb(color.getAlpha(), level, level, level);
    }

    /**
     * Each of red, green and blue becomes the same weighted sum; row i is the input channel.
     */
    private static final ColorMatrix GRAY_MATRIX = new ColorMatrix(new float[][] {
            { 0.299f, 0.299f, 0.299f, 0f, 0f },
            { 0.587f, 0.587f, 0.587f, 0f, 0f },
            { 0.114f, 0.114f, 0.114f, 0f, 0f },
            { 0f, 0f, 0f, 1f, 0f },
            { 0f, 0f, 0f, 0f, 1f } });
}
