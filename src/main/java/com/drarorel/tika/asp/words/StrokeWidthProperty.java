/*
 * Defines stroke-width with default 1, and accepts only terms of value type 3, 4 or 5.
 */
package com.drarorel.tika.asp.words;

final class StrokeWidthProperty extends PropertyDescriptor {
    StrokeWidthProperty() {
        super("stroke-width", true, new CssNumberValue(1.0));
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return value.getValueType() == 5 || value.getValueType() == 3 || value.getValueType() == 4;
    }
}
