/*
 * Returns the Euclidean length of three values; for example, (3, 4, 0) gives 5.
 */
package com.drarorel.tika.asp.words;

/**
 * The mod guide formula of DrawingML geometry: the length of the vector (x, y, z),
 * sqrt(x * x + y * y + z * z).
 */
final class ModFunction implements TernaryOperator
{
    @Override
    public final double combine(double x, double y, double z)
    {
        return Math.sqrt(x * x + y * y + z * z);
    }
}
