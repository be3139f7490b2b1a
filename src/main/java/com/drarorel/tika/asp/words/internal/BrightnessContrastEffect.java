/*
 * Turns a contrast value into a factor and a brightness value into a shift, then applies them per
 * channel, either to one colour in transform or to a whole image by setting a colour matrix on its
 * attributes in visitStream. Each call recomputes the factor and the shift from the two final
 * fields, so both paths always agree.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Changes the brightness and contrast of a picture (the picture's brightness and contrast
 * options). Both run from 0 to 1 and 0.5 leaves the picture as it is: brightness 0..1 shifts each
 * of red, green and blue by -255..255, contrast 0..1 scales them around the middle (127.5) by a
 * factor from 0 up to very large. Contrast is applied before brightness, as in
 * {@link Bitmap#applyAdjustment}. Alpha is kept.
 */
public final class BrightnessContrastEffect extends ByteStreamProcessor
{
    public BrightnessContrastEffect(float contrast, float brightness)
    {
        this.contrast = contrast;
        this.brightness = brightness;
    }

    @Override
    public final void visitStream(ImageShape image)
    {
        image.getAttributes().setColorMatrix(createMatrix());
    }

    @Override
    public final Color2 transform(Color2 color)
    {
        // Null and empty colours pass through unchanged.
        if (color == null || color.isEmpty())
            return color;
        double factor = getFactor();
        double shift = getShift();
        return Color2.fromArgb(color.getAlpha(), adjust(color.getRed(), factor, shift),
                adjust(color.getGreen(), factor, shift), adjust(color.getBlue(), factor, shift));
    }

    /**
     * The same change as a colour matrix: the factor on the diagonal of red, green and blue, and
     * the offset (in units of 255) in row 4.
     */
    private ColorMatrix createMatrix()
    {
        float factor = (float) getFactor();
        // The matrix folds the centring into one offset: v·f + 127.5·(1−f) + shift equals
        // (v−127.5)·f + 127.5 + shift, and the offset is divided by 255 because the matrix works
        // on colours from 0 to 1.
        float offset = (float) ((127.5 * (1.0 - getFactor()) + getShift()) / 255.0);
        return new ColorMatrix(new float[][] {
                { factor, 0f, 0f, 0f, 0f },
                { 0f, factor, 0f, 0f, 0f },
                { 0f, 0f, factor, 0f, 0f },
                { 0f, 0f, 0f, 1f, 0f },
                { offset, offset, offset, 0f, 1f } });
    }

    private double getFactor()
    {
        // Example: contrast 0.5 gives tan(π/4) = 1, no change, and 0 gives a factor of 0, which
        // flattens every channel to 127.5; the 0.999 cap keeps the tangent finite, at about 637.
        return Math.tan(Math.min(contrast, 0.999f) * Math.PI / 2.0);
    }

    private double getShift()
    {
        // Example: brightness 0.75 gives +127.5, and brightness 0 gives −255.
        return (brightness - 0.5) * 2.0 * 255.0;
    }

    private static int adjust(int value, double factor, double shift)
    {
        double v = (value - 127.5) * factor + 127.5 + shift;
        // Clamped first, then rounded; for example, value 200 with factor 2 and shift 0 gives
        // 272.5, which becomes 255.
        return v < 0.0 ? 0 : v > 255.0 ? 255 : (int) Math.round(v);
    }

    private final float contrast;
    private final float brightness;
}
