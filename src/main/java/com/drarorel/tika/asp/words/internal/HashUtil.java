/*
 * Static helpers that delegate to the JDK hash methods; hashValue is only an alias of hashDouble.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * Hash codes of primitive values and byte arrays, for use in hashCode implementations. Equal
 * values give equal hash codes.
 */
public final class HashUtil
{
    private HashUtil()
    {
    }

    public static int hashDouble(double value)
    {
        // Hashes the bit pattern, so 0.0 and -0.0 give different codes while every NaN gives the
        // same one.
        return Double.hashCode(value);
    }

    public static int hashValue(double value)
    {
        return hashDouble(value);
    }

    public static int hashBoolean(boolean value)
    {
        return Boolean.hashCode(value);
    }

    /**
     * The hash code of the array contents; null gives 0.
     */
    public static int hashBytes(byte[] data)
    {
        return Arrays.hashCode(data);
    }
}
