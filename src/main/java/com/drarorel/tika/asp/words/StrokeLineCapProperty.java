/*
 * Defines stroke-linecap with default butt, and accepts only the keywords butt, round or square.
 */
package com.drarorel.tika.asp.words;

final class StrokeLineCapProperty extends PropertyDescriptor {
    StrokeLineCapProperty() {
        super("stroke-linecap", true, CssValue.BUTT);
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return value.matches(CssValue.BUTT) || value.matches(CssValue.ROUND) || value.matches(CssValue.SQUARE);
    }
}
