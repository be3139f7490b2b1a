/*
 * Immutable color mode, brightness and contrast, with brightness and contrast clamped to 0..1 and
 * values near 0.5 treated as neutral.
 */
package com.drarorel.tika.asp.words.internal;

public final class ImageAdjustment
{
    public ImageAdjustment()
    {
        this(0, 0.5f, 0.5f);
    }

    public ImageAdjustment(int colorMode, float brightness, float contrast)
    {
        this.colorMode = colorMode;
        // Out-of-range values are clamped: 1.3 becomes 1.0 and -0.2 becomes 0.0.
        this.brightness = brightness > 1.0f ? 1.0f : brightness < 0.0f ? 0.0f : brightness;
        this.contrast = contrast > 1.0f ? 1.0f : contrast < 0.0f ? 0.0f : contrast;
    }

    private int colorMode;
    public final int getColorMode()
    {
        return colorMode;
    }

    private float brightness;
    public final float getBrightness()
    {
        return brightness;
    }
    private float contrast;
    public final float getContrast()
    {
        return contrast;
    }

    public static boolean isNeutralBrightness(float brightness)
    {
        // Open window around 0.5, so 0.495 counts as neutral and 0.49 does not.
        return brightness > .49f && brightness < .51f;
    }


    public static boolean isNeutralContrast(float contrast)
    {
        return contrast > .49f && contrast < .51f;
    }

}
