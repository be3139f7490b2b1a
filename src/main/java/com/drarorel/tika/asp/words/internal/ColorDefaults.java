/*
 * Holds shared java.awt.Color constants converted from Color2 values, plus a helper that treats
 * null or the EMPTY value as no colour.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;

/**
 * The AWT colours the public API starts from. AWT has no empty colour, so EMPTY is the value that
 * Color2.EMPTY converts to (fully transparent black), and isEmpty tests for that value.
 */
public final class ColorDefaults {
    private ColorDefaults() {
    }

    /**
     * True for null and for EMPTY's value.
     */
    public static boolean isEmpty(Color color) {
        // The comparison is on the packed ARGB value, so any colour with the same RGB and alpha as
        // EMPTY counts as empty, not only the EMPTY instance.
        return color == null || color.getRGB() == EMPTY.getRGB();
    }

    /**
     * A new instance each call, so a caller that edits it cannot change the default.
     */
    public static Color defaultWatermarkColor() {
        return new Color(0xC0, 0xC0, 0xC0);
    }

    public static final Color EMPTY = Color2.EMPTY.toColor();
    public static final Color DEFAULT_COLOR = Color2.BLACK.toColor();
    public static final Color defaultFillColor = Color2.WHITE.toColor();
}
