package com.drarorel.tika.asp.words.internal;

import java.awt.Color;

/**
 * An immutable 32-bit ARGB colour. EMPTY stands for "no colour set" (written as "auto"): it is
 * distinct from every real colour, TRANSPARENT included, and reads as ARGB 0. BY_AUTHOR is the
 * revision marker colour that is picked per author; it too is distinct from every real colour.
 */
public final class Color2 {
    //region Construction

    /**
     * Takes a packed 0xAARRGGBB value.
     */
    public Color2(int argb) {
        this(argb, STATE_VALUE);
    }

    /**
     * Alpha comes first; each channel is masked to 0..255.
     */
    public Color2(int alpha, int red, int green, int blue) {
        this(pack(alpha, red, green, blue), STATE_VALUE);
    }

    /**
     * The RGB channels of base with a new alpha.
     */
    public Color2(int alpha, Color2 base) {
        this(pack(alpha, base.getRed(), base.getGreen(), base.getBlue()), STATE_VALUE);
    }

    private Color2(int argb, int state) {
        this.argb = argb;
        this.state = state;
    }

    public static Color2 fromArgb(int argb) {
        return new Color2(argb);
    }

    public static Color2 fromArgb(int alpha, int red, int green, int blue) {
        return new Color2(alpha, red, green, blue);
    }

    /**
     * An opaque colour.
     */
    public static Color2 fromRgb(int red, int green, int blue) {
        return new Color2(255, red, green, blue);
    }

    /**
     * A null AWT colour gives EMPTY.
     */
    public static Color2 fromColor(Color color) {
        return color == null ? EMPTY : new Color2(color.getRGB());
    }

    private static int pack(int alpha, int red, int green, int blue) {
        return ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }

    //endregion

    //region Conversion

    public int toArgb() {
        return argb;
    }

    /**
     * EMPTY converts to a fully transparent black AWT colour, since AWT has no empty colour.
     */
    public Color toColor() {
        return new Color(argb, true);
    }

    //endregion

    //region Properties

    public int getAlpha() {
        return (argb >>> 24) & 0xFF;
    }

    public int getRed() {
        return (argb >> 16) & 0xFF;
    }

    public int getGreen() {
        return (argb >> 8) & 0xFF;
    }

    public int getBlue() {
        return argb & 0xFF;
    }

    public boolean isEmpty() {
        return state == STATE_EMPTY;
    }

    /**
     * Perceived brightness in 0..1, from the Rec. 601 weights of the RGB channels.
     */
    public double getLuminance() {
        return (0.299 * getRed() + 0.587 * getGreen() + 0.114 * getBlue()) / 255.0;
    }

    //endregion

    /**
     * A colour equal to this one.
     */
    public Color2 copy() {
        return new Color2(argb, state);
    }

    /**
     * The colour itself, or fallback when it is null or EMPTY.
     */
    public static Color2 ensureColor(Color2 color, Color2 fallback) {
        return color == null || color.isEmpty() ? fallback : color;
    }

    //region Equality

    /**
     * Null-safe: two nulls are equal, a null and a colour are not.
     */
    public static boolean areEqual(Color2 a, Color2 b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof Color2)) {
            return false;
        }

        Color2 color = (Color2) other;
        return argb == color.argb && state == color.state;
    }

    @Override
    public int hashCode() {
        return state == STATE_VALUE ? argb ^ 0x5A5A5A5A : state;
    }

    @Override
    public String toString() {
        switch (state) {
            case STATE_EMPTY:
                return "Empty";
            case STATE_BY_AUTHOR:
                return "ByAuthor";
            default:
                return String.format("#%08X", argb);
        }
    }

    //endregion

    //region Fields

    private final int argb;
    private final int state;

    private static final int STATE_VALUE = 0;
    private static final int STATE_EMPTY = 1;
    private static final int STATE_BY_AUTHOR = 2;

    //endregion

    //region Constants

    public static final Color2 EMPTY = new Color2(0, STATE_EMPTY);
    public static final Color2 BY_AUTHOR = new Color2(0, STATE_BY_AUTHOR);
    /** White with zero alpha. */
    public static final Color2 TRANSPARENT = new Color2(0x00FFFFFF);
    public static final Color2 BLACK = new Color2(0xFF000000);
    public static final Color2 WHITE = new Color2(0xFFFFFFFF);
    public static final Color2 RED = new Color2(0xFFFF0000);
    public static final Color2 GREEN = new Color2(0xFF008000);
    public static final Color2 BLUE = new Color2(0xFF0000FF);
    public static final Color2 YELLOW = new Color2(0xFFFFFF00);
    public static final Color2 CYAN = new Color2(0xFF00FFFF);
    public static final Color2 MAGENTA = new Color2(0xFFFF00FF);
    public static final Color2 GRAY = new Color2(0xFF808080);

    public static final Color2 LIME = new Color2(0xFF00FF00);
    public static final Color2 MAROON = new Color2(0xFF800000);
    public static final Color2 NAVY = new Color2(0xFF000080);
    public static final Color2 OLIVE = new Color2(0xFF808000);
    public static final Color2 PURPLE = new Color2(0xFF800080);
    public static final Color2 TEAL = new Color2(0xFF008080);
    public static final Color2 SILVER = new Color2(0xFFC0C0C0);

    //endregion
}
