/*
 * Wraps a color as a CSS value of type 2. It prints the color as a six-digit hex code, and
 * equality compares only the red, green and blue channels, so colors that differ in any other
 * Color2 component count as equal.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

class ColorValue extends CssValue {
    //region Construction

    ColorValue(Color2 color) {
        super(2, color);
        this.color = color;
    }

    //endregion


    //region Overrides

    @Override
    final void appendTo(StringBuilder sb) {
        // Each channel gets two hex digits, so red 255, green 0, blue 16 prints as #ff0010.
        com.drarorel.tika.asp.words.internal.NodeUtils.appendFormat(sb, "#{0:x2}{1:x2}{2:x2}",
                new Object[]{Integer.valueOf(color.getRed()), Integer.valueOf(color.getGreen()),
                Integer.valueOf(color.getBlue())});
    }

    @Override
    protected final boolean equalsValue(CssValue value) {
        // Precondition: value must be a ColorValue, or this cast throws ClassCastException.
        ColorValue cv = (ColorValue) value;
        return color.getRed() == cv.color.getRed() && color.getGreen() == cv.color.getGreen() && color.getBlue() == cv.color.getBlue();
    }

    @Override
    final Object getValue() {
        return color;
    }

    //endregion

    //region Properties

    final Color2 getColor() {
        return color;
    }

    //endregion

    //region Fields

    private Color2 color;

    //endregion
}
