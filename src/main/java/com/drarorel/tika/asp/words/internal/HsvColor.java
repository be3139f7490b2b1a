/*
 * Converts between RGB colours and hue, saturation and value, each kept on a 0..255 scale; alpha
 * is carried through unchanged. The Color2 constructor computes hue in degrees and rescales it.
 * toRgb turns the scaled hue back into degrees and rebuilds the channels from value and chroma,
 * one 60-degree sector at a time. brighten chains the two conversions and shifts the value in
 * between.
 */
package com.drarorel.tika.asp.words.internal;

public final class HsvColor
{
    private int alpha;
    private float hue;
    private float saturation;
    private float value;
    
    public HsvColor()
    {
        this.hue = 0.0f;
        this.saturation = 0.0f;
        this.value = 0.0f;
    }
    
    public HsvColor(final int alpha, final float hue, final float saturation, final float value)
    {
        this.hue = 0.0f;
        this.saturation = 0.0f;
        this.value = 0.0f;
        this.alpha = alpha;
        // Hue, saturation and value are clamped to 0..255; alpha is stored as given.
        this.hue = DoubleUtil.clamp(hue, 0.0f, 255.0f);
        this.saturation = DoubleUtil.clamp(saturation, 0.0f, 255.0f);
        this.value = DoubleUtil.clamp(value, 0.0f, 255.0f);
    }
    
    public HsvColor(final Color2 color)
    {
        this.hue = 0.0f;
        this.saturation = 0.0f;
        this.value = 0.0f;
        this.alpha = color.getAlpha();
        this.hue = 0.0f;
        this.saturation = 0.0f;
        this.value = 0.0f;
        final float red = color.getRed();
        final float green = color.getGreen();
        final float blue = color.getBlue();
        final float max = Math.max(red, Math.max(green, blue));
        // Black returns early with hue, saturation and value all 0.
        if (max <= 0.0f)
        {
            return;
        }
        final float min = Math.min(red, Math.min(green, blue));
        final float difference = max - min;
        if (max > min)
        {
            // Green is tested before blue and red last, so ties go to the earlier channel. A red
            // maximum with blue above green adds 360: for (255, 0, 128) that gives about 329.9
            // degrees.
            if (green == max)
            {
                this.hue = (blue - red) / difference * 60.0f + 120.0f;
            }
            else if (blue == max)
            {
                this.hue = (red - green) / difference * 60.0f + 240.0f;
            }
            else if (blue > green)
            {
                this.hue = (green - blue) / difference * 60.0f + 360.0f;
            }
            else
            {
                this.hue = (green - blue) / difference * 60.0f;
            }
            if (this.hue < 0.0f)
            {
                this.hue += 360.0f;
            }
        }
        else
        {
            this.hue = 0.0f;
        }
        // scale hue from 0..360 to 0..255
        this.hue *= 0.7083333f;
        // Saturation is the channel spread as a share of the maximum, scaled to 255, and value is
        // the raw maximum channel. For (255, 0, 128) this gives saturation 255, value 255 and a
        // hue of about 233.7.
        this.saturation = difference / max * 255.0f;
        this.value = max;
    }
    
    public final float getHue()
    {
        return this.hue;
    }
    
    public final float getSaturation()
    {
        return this.saturation;
    }
    
    public final float getValue()
    {
        return this.value;
    }
    
    public final void setValue(final float value)
    {
        this.value = value;
    }
    
    public final int getAlpha()
    {
        return this.alpha;
    }
    
    public final Color2 toRgb()
    {
        double red = this.value;
        double green = this.value;
        double blue = this.value;
        // With zero saturation every channel equals the value, which gives a grey.
        if (this.saturation != 0.0f)
        {
            final double max = this.value;
            // Example: value 200, saturation 255 and hue 42.5 give chroma 200, min 0 and 60
            // degrees. The second branch then yields red 200, green 200 and blue 0.
            final double chroma = this.value * this.saturation / 255.0f;
            final double min = this.value - chroma;
            final double hue = this.hue * 360.0f / 255.0f;
            if (hue < 60.0)
            {
                red = max;
                green = hue * chroma / 60.0 + min;
                blue = min;
            }
            else if (hue < 120.0)
            {
                red = -(hue - 120.0) * chroma / 60.0 + min;
                green = max;
                blue = min;
            }
            else if (hue < 180.0)
            {
                red = min;
                green = max;
                blue = (hue - 120.0) * chroma / 60.0 + min;
            }
            else if (hue < 240.0)
            {
                red = min;
                green = -(hue - 240.0) * chroma / 60.0 + min;
                blue = max;
            }
            else if (hue < 300.0)
            {
                red = (hue - 240.0) * chroma / 60.0 + min;
                green = min;
                blue = max;
            }
            else if (hue <= 360.0)
            {
                red = max;
                green = min;
                blue = -(hue - 360.0) * chroma / 60.0 + min;
            }
            else
            {
                red = 0.0;
                green = 0.0;
                blue = 0.0;
            }
        }
        // Channels are clamped to 0..255 and rounded, not truncated.
        red = DoubleUtil.clamp(red, 0.0, 255.0);
        green = DoubleUtil.clamp(green, 0.0, 255.0);
        blue = DoubleUtil.clamp(blue, 0.0, 255.0);
        return new Color2(this.alpha, DoubleUtil.roundToInt(red), DoubleUtil.roundToInt(green), DoubleUtil.roundToInt(blue));
    }
    
    public static Color2 brighten(final Color2 color, final float delta)
    {
        final HsvColor hsv = new HsvColor(color);
        final HsvColor hsvColor = hsv;
        // A negative delta darkens. The sum is clamped, so a value of 200 plus 100 ends at 255.
        hsvColor.value += delta;
        final HsvColor hsvColor2 = hsv;
        hsvColor2.value = DoubleUtil.clamp(hsvColor2.value, 0.0f, 255.0f);
        return hsv.toRgb();
    }
}
