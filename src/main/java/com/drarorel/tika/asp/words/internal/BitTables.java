/*
 * Builds a 256-entry table once, at class load, that maps each value 0 to 255 to its bitwise
 * complement.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Byte lookup tables for bit-level image data.
 */
final class BitTables
{
    private BitTables()
    {
    }

    /**
     * Each byte value with all its bits flipped, so black and white swap in 1-bit rows.
     */
    static final byte[] invertTable = new byte[256];

    static
    {
        for (int i = 0; i < 256; i++)
            invertTable[i] = (byte) ~i;
    }
}
