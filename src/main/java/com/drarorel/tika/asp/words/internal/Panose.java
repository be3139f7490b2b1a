/*
 * Holds a PANOSE classification in a ten-byte array that belongs to the object. The constructor
 * copies at most ten input bytes into it, so the array always has length ten whatever the input.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The ten-digit PANOSE classification of a font face: family kind, serif style, weight,
 * proportion, contrast, stroke variation, arm style, letterform, midline and x-height. A zero
 * digit means "any".
 */
public final class Panose
{
    /**
     * Takes the first ten digits of the bytes; missing digits, or a null array, count as 0.
     */
    public Panose(byte[] values)
    {
        // Shorter input leaves the remaining digits at their initial 0, and longer input is cut
        // after ten.
        if (values != null)
            System.arraycopy(values, 0, this.values, 0, Math.min(values.length, LENGTH));
    }

    /**
     * The ten digits. The array is this classification's own.
     */
    public byte[] getValues()
    {
        return values;
    }

    /**
     * The number of digits of a PANOSE classification.
     */
    public static final int LENGTH = 10;

    private final byte[] values = new byte[LENGTH];
}
