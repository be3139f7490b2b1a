/*
 * Holds the int mode constants that MathUtil.round compares against; the private constructor stops
 * any instance being made.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * How MathUtil.round treats a value halfway between two results.
 */
public final class MathMode {
    /** To the even neighbour: 2.5 gives 2 and 3.5 gives 4. */
    public static final int TO_EVEN = 0;

    private MathMode() {
    }
}
