/*
 * Defines stroke-dashoffset with default zero, and accepts only terms of value type 3, 4 or 5.
 */
package com.drarorel.tika.asp.words;

final class StrokeDashOffsetProperty extends PropertyDescriptor {
    StrokeDashOffsetProperty() {
        super("stroke-dashoffset", true, CssValue.ZERO);
    }

    @Override
    protected final boolean accepts(CssValue value) {
        return value.getValueType() == 3 || value.getValueType() == 5 || value.getValueType() == 4;
    }
}
