/*
 * Holds an immutable key colour and a tolerance, and tests whether another colour is close enough
 * to that key.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A key colour with a tolerance. A colour matches when each of its red, green and blue channels
 * lies within the tolerance of the key's; alpha is not compared. A tolerance of 0 matches the key
 * colour only.
 */
public final class ColorChannel {
    public ColorChannel(Color2 color, int tolerance) {
        this.color = color;
        this.tolerance = tolerance;
    }

    public final Color2 getColor() {
        return color;
    }

    public final int getTolerance() {
        return tolerance;
    }

    /**
     * Each channel is checked on its own, so a colour off by 10 in red alone fails at tolerance 9
     * even when green and blue match exactly; a negative tolerance matches nothing.
     */
    public final boolean matches(Color2 c) {
        return Math.abs(c.getRed() - color.getRed()) <= tolerance
                && Math.abs(c.getGreen() - color.getGreen()) <= tolerance
                && Math.abs(c.getBlue() - color.getBlue()) <= tolerance;
    }

    private final Color2 color;
    private final int tolerance;
}
