/*
 * Converts between RGB colours and hue, saturation and lightness, each held as a fraction from 0
 * to 1. The Color2 constructor derives the three values from the colour's channels. toRgb and the
 * static hslToRgb rebuild a colour through hueToChannel, calling it once per channel with the hue
 * shifted by a third. The setters clamp to 0..1; the Color2 constructor assigns the fields
 * directly.
 */
package com.drarorel.tika.asp.words.internal;

public final class HslColor
{
    private double hue;
    private double saturation;
    private double lightness;
    
    public HslColor(final double h, final double s, final double l)
    {
        this.setHue(h);
        this.setSaturation(s);
        this.setLightness(l);
    }
    
    public HslColor(final Color2 color)
    {
        final double r = color.getRed() / 255.0;
        final double g = color.getGreen() / 255.0;
        final double b = color.getBlue() / 255.0;
        final double min = Math.min(Math.min(r, g), b);
        final double max = Math.max(Math.max(r, g), b);
        // All three fields start at the lightness (max + min) / 2. Hue and saturation are then
        // overwritten in whichever branch runs.
        this.hue = (this.saturation = (this.lightness = (max + min) / 2.0));
        if (max == min)
        {
            this.saturation = (this.hue = 0.0);
        }
        else
        {
            final double d = max - min;
            // Example: pure red (1, 0, 0) gives max 1, min 0 and lightness 0.5, which is not above
            // 0.5, so saturation is 1 / 1 = 1.
            this.saturation = ((this.lightness > 0.5) ? (d / (2.0 - max - min)) : (d / (max + min)));
            if (r == max)
            {
                // Hue is counted in sixths here. Adding 6 when g < b keeps it non-negative: for r
                // = 1, g = 0, b = 0.5 it gives -0.5 + 6 = 5.5, which becomes about 0.917 after the
                // division below.
                this.hue = (g - b) / d + ((g < b) ? 6 : 0);
            }
            else if (g == max)
            {
                this.hue = (b - r) / d + 2.0;
            }
            else if (b == max)
            {
                this.hue = (r - g) / d + 4.0;
            }
        }
        final double hue = this.hue;
        this.hue = hue / 6.0;
    }
    
    public final Color2 toRgb()
    {
        final double n = this.hue;
        final double n2 = this.saturation;
        final double n3 = this.lightness;
        return hslToRgb(n, n2, n3);
    }
    
    public static Color2 hslToRgb(final double hue, final double saturation, final double lightness)
    {
        double r = 0.0;
        double g = 0.0;
        double b = 0.0;
        // Zero lightness gives black whatever the saturation, and zero saturation gives a grey
        // equal to the lightness.
        if (lightness == 0.0)
        {
            r = 0.0;
            g = 0.0;
            b = 0.0;
        }
        else if (saturation == 0.0)
        {
            r = lightness;
            g = lightness;
            b = lightness;
        }
        else
        {
            // m2 is the upper channel bound and m3 the lower one; the three hues are offset by a
            // third so each channel samples a different part of the curve.
            final double m2 = (lightness < 0.5) ? (lightness * (saturation + 1.0)) : (lightness + saturation - lightness * saturation);
            final double m3 = 2.0 * lightness - m2;
            r = hueToChannel(m3, m2, hue + 1.0 / 3);
            g = hueToChannel(m3, m2, hue);
            b = hueToChannel(m3, m2, hue - 1.0 / 3);
        }
        // The cast truncates, so a channel of 0.5 becomes 127, not 128.
        return Color2.fromRgb((int)(255.0 * r), (int)(255.0 * g), (int)(255.0 * b));
    }
    
    /**
     * l is the lower bound and n the upper. The hue is wrapped once into 0..1, then the curve
     * rises over the first sixth, stays at n until one half, falls back until two thirds and stays
     * at l after that. For example, hue 1/12 gives the midpoint of l and n.
     */
    private static double hueToChannel(final double l, final double n, double hue)
    {
        if (hue < 0.0)
        {
            ++hue;
        }
        if (hue > 1.0)
        {
            --hue;
        }
        if (hue < 0.16666666666666666)
        {
            return l + (n - l) * 6.0 * hue;
        }
        if (hue < 0.5)
        {
            return n;
        }
        if (hue < 0.6666666666666666)
        {
            return l + (n - l) * (0.6666666666666666 - hue) * 6.0;
        }
        return l;
    }
    
    public final double getHue()
    {
        return this.hue;
    }
    
    public final void setHue(final double value)
    {
        this.hue = DoubleUtil.clamp(value, 0.0, 1.0);
    }
    
    public final double getSaturation()
    {
        return this.saturation;
    }
    
    public final void setSaturation(final double value)
    {
        this.saturation = DoubleUtil.clamp(value, 0.0, 1.0);
    }
    
    public final double getLightness()
    {
        return this.lightness;
    }
    
    public final void setLightness(final double value)
    {
        this.lightness = DoubleUtil.clamp(value, 0.0, 1.0);
    }
}
