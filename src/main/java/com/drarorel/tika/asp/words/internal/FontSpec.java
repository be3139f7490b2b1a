/*
 * A plain mutable holder of one text style: each getter returns what its setter last stored (0,
 * null or 0f until set), and nothing is checked or converted.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;

/**
 * The text style a value source reports for its current text: font name, size, style bits (1 bold,
 * 2 italic), colour and paragraph alignment. A barcode built from tags takes its text style from it.
 */
public final class FontSpec {
    public final int getAlignment() {
        return alignment;
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final Color getColor() {
        return color;
    }

    public final void setColor(Color color) {
        this.color = color;
    }

    public final String getFontName() {
        return fontName;
    }

    public final void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public final float getFontSize() {
        return fontSize;
    }

    public final void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /** The style bits: 1 bold, 2 italic. */
    public final int getStyle() {
        return style;
    }

    /** Sets the style bits: 1 bold, 2 italic. */
    public final void setStyle(int style) {
        this.style = style;
    }

    /**
     * Stored as given; nothing here limits which alignment values are allowed.
     */
    private int alignment;
    private Color color;
    private String fontName;
    /**
     * Kept as a float, so a fractional size such as 10.5 survives.
     */
    private float fontSize;
    /**
     * Both bits may be set together, so 3 means bold italic.
     */
    private int style;
}
