/*
 * Glyph whose width is fixed at construction and returned for any em size and font size; both
 * trailing base values are zero.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.Glyph;

final class FixedWidthGlyph extends Glyph {

    private float width;

    public FixedWidthGlyph(int index, float width, short value) {
        super(index, value, (short) 0, (short) 0);
        this.width = width;
    }

    @Override
    public final float getWidth(int em, float fontSize) {
        return width;
    }

}
