package com.drarorel.tika.asp.words;

/**
 * Maps a value to the square root of its absolute value.
 */
final class SqrtFunction implements DoubleMapper
{
    @Override
    public final double map(double pt)
    {
        // The absolute value is taken first, so negative input never yields NaN: -9 maps to 3.
        return Math.sqrt(Math.abs(pt));
    }
}
