/*
 * Defines stroke-linejoin with default miter, and accepts only the keywords miter, round or bevel.
 */
package com.drarorel.tika.asp.words;

final class StrokeLineJoinProperty extends PropertyDescriptor {
    StrokeLineJoinProperty() {
        super("stroke-linejoin", true, CssValue.MITER);
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return value.matches(CssValue.MITER) || value.matches(CssValue.ROUND) || value.matches(CssValue.BEVEL);
    }
}
