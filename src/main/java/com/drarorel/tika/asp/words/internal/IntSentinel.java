/*
 * Tests whether an int equals Integer.MIN_VALUE, the value held in minIntSentinel.
 */
package com.drarorel.tika.asp.words.internal;

public final class IntSentinel
{
    private static boolean intEquals(final int a, final int b)
    {
        return a == b;
    }
    
    public static boolean isMinValue(final int t)
    {
        return intEquals(t, IntSentinel.minIntSentinel);
    }
    
    private static int minIntSentinel = Integer.MIN_VALUE;
}
