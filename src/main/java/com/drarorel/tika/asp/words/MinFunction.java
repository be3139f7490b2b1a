/*
 * Returns the smaller of two doubles.
 */
package com.drarorel.tika.asp.words;

/**
 * The min guide formula of DrawingML geometry: the smaller of two values.
 */
final class MinFunction implements BinaryOperator
{
    /**
     * For example, apply(2, 7) gives 2, and apply(2, NaN) gives NaN.
     */
    @Override
    public final double apply(double left, double right)
    {
        // If either side is NaN the comparison is false and right is returned, as in MaxOperator.
        return (left < right) ? left : right;
    }
}
