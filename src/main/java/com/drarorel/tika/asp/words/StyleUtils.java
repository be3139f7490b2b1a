package com.drarorel.tika.asp.words;

/**
 * Style index helpers of the binary style sheet. A stored index takes 12 bits, where 4095 means
 * no style; in memory no style is 12287 (4095 + 8192). Indices 4094 and 4095 are never real
 * styles, so a valid index is at most 4093.
 */
final class StyleUtils
{
    private StyleUtils()
    {
    }

    /**
     * The in-memory index of a stored 12-bit index.
     */
    static int toStyleIndex(int storedIndex)
    {
        int index = storedIndex & 0xFFF;
        return index == 4095 ? 12287 : index;
    }

    /**
     * The stored 12-bit form of an in-memory index: the inverse of toStyleIndex.
     */
    static int getStyleIndex(int index)
    {
        return index == 12287 ? 4095 : index & 0xFFF;
    }

    /**
     * True for an index that names a style and fits the stored 12 bits.
     */
    static boolean isValidIndex(int index)
    {
        return index >= 0 && index <= 4093;
    }
}
