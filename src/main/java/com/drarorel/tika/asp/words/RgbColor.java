/*
 * Represents a color given as red, green and blue fractions, which resolveBase scales to 0–255
 * integers. Copying, equality and hashing extend those of DmlColor with the three channels, and
 * getKind identifies this color type as 2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class RgbColor extends DmlColor
{
    private double blue;
    private double green;
    private double red;

    @Override
    protected final com.drarorel.tika.asp.words.internal.Color2 resolveBase(ColorContext colorContext)
    {
        // Each channel is multiplied by 255 and rounded, so a fraction of 0.2 becomes 51.
        int iRed = DoubleUtil.roundToInt(this.red * 255.0);
        int iGreen = DoubleUtil.roundToInt(this.green * 255.0);
        int iBlue = DoubleUtil.roundToInt(this.blue * 255.0);
        return com.drarorel.tika.asp.words.internal.Color2.fromRgb(iRed, iGreen, iBlue);
    }

    @Override
    public final DmlColor copy()
    {
        RgbColor copy = new RgbColor();
        copy.red = this.red;
        copy.green = this.green;
        copy.blue = this.blue;
        // The base-class transforms are carried over as well, so the copy resolves the same way.
        copyTransformsTo(copy);
        return copy;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // The channels are compared only after base-class equality holds.
        if (!super.equals(obj))
            return false;

        RgbColor rgb = (RgbColor)obj;
        if (!DoubleUtil.areEqual(rgb.red, this.red)
            || !DoubleUtil.areEqual(rgb.green, this.green)
            || !DoubleUtil.areEqual(rgb.blue, this.blue))
        {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode()
    {
        int hash = super.hashCode();
        // Each channel's hash is XORed into the base hash.
        hash = hash ^ BooleanHasher.hash(this.red);
        hash = hash ^ BooleanHasher.hash(this.green);
        hash = hash ^ BooleanHasher.hash(this.blue);
        return hash;
    }

    @Override
    public final int getKind()
    {
        return 2;
    }

    final double getRed()
    {
        return this.red;
    }

    final void setRed(double value)
    {
        this.red = value;
    }

    final double getGreen()
    {
        return this.green;
    }

    final void setGreen(double value)
    {
        this.green = value;
    }

    final double getBlue()
    {
        return this.blue;
    }

    final void setBlue(double value)
    {
        this.blue = value;
    }
}
