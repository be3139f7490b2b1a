/*
 * Only constants; PRECISION and ROUNDING_MODE carry the same mode value 1.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Shared numeric settings of the chart and shape code.
 */
public final class NumericConstants
{
    private NumericConstants()
    {
    }

    /**
     * Midpoint mode of MathUtil.round for values rounded to a fixed precision: halves go away
     * from zero, so 0.123455 to five places gives 0.12346.
     */
    public static final int PRECISION = 1;

    /**
     * Midpoint mode of MathUtil.round for scale factors: halves go away from zero.
     */
    public static final int ROUNDING_MODE = 1;

    /**
     * The largest count a double may be clamped to before it is cast to int and one is added, so
     * that the sum still fits an int.
     */
    public static final int UPPER_LIMIT = Integer.MAX_VALUE - 1;
}
