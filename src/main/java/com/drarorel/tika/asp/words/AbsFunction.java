/*
 * Maps x to Math.abs(x), so -3.5 gives 3.5, -0.0 gives 0.0 and NaN stays NaN.
 */
package com.drarorel.tika.asp.words;

/**
 * The abs guide formula of DrawingML geometry: maps a value to its absolute value.
 */
final class AbsFunction implements DoubleMapper
{
    @Override
    public final double map(double x)
    {
        return Math.abs(x);
    }
}
