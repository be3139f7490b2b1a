package com.drarorel.tika.asp.words;

final class StrokeProperty extends PropertyDescriptor {
    /**
     * Initial value is none. Besides types 0, 2 and 6, only none and currentColor pass.
     */
    StrokeProperty() {
        super("stroke", true, CssValue.NONE);
    }

    @Override
    protected final boolean isValid(CssValue value) {
        return value.getType() == 0 || value.getType() == 2 || value.getType() == 6 || value.matchesValue(CssValue.NONE) || value.matchesValue(CssValue.CURRENT_COLOR);
    }
}
