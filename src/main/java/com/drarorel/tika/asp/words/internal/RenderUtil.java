/*
 * Rounds texture sizes up to a power of two.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Helpers for the 3D renderer's texture setup.
 */
public final class RenderUtil {
    private RenderUtil() {
    }

    /**
     * The smallest power of two that is at least the given size, since textures need sides of a
     * power of two. For example 300 gives 512, 256 stays 256, and 0 or 1 give 1.
     */
    public static int toPowerOfTwo(int size) {
        if (size <= 1) {
            return 1;
        }
        // For 300, size - 1 is 299, whose highest one bit is 256, and doubling gives 512.
        // Subtracting one first keeps exact powers unchanged: 256 - 1 gives 128, and doubling
        // gives 256 again.
        return Integer.highestOneBit(size - 1) << 1;
    }
}
