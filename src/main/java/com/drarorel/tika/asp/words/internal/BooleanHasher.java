/*
 * Static helpers that turn primitive values into int hash codes; the private constructor stops the
 * class from being instantiated.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Hash codes of primitive values, for the hashCode methods that combine them field by field.
 * Equal values give equal codes; a boolean gives 1 or 0.
 */
public final class BooleanHasher
{
    private BooleanHasher()
    {
    }

    public static int hash(boolean value)
    {
        return value ? 1 : 0;
    }

    public static int hash(int value)
    {
        return value;
    }

    /**
     * The two halves of the value folded together.
     */
    public static int hash(long value)
    {
        // Example: 0x0000000100000002L gives 2 ^ 1 = 3, and a value whose two halves are equal
        // hashes to 0.
        return (int)value ^ (int)(value >>> 32);
    }

    /**
     * The hash of the value's bits; 0.0 and -0.0 differ, and every NaN hashes alike.
     */
    public static int hash(double value)
    {
        return hash(Double.doubleToLongBits(value));
    }
}
