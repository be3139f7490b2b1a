/*
 * Defines stroke with default none, and accepts value types 0, 2 or 6 or the keywords none and
 * currentColor.
 */
package com.drarorel.tika.asp.words;

final class StrokeProperty extends PropertyDescriptor {
    StrokeProperty() {
        super("stroke", true, CssValue.NONE);
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return value.getValueType() == 0 || value.getValueType() == 2 || value.getValueType() == 6 || value.matches(CssValue.NONE) || value.matches(CssValue.CURRENT_COLOR);
    }
}
