package com.drarorel.tika.asp.words;

final class StrokeLineCapProperty extends PropertyDescriptor {
    /**
     * Initial value is butt. Only butt, round and square are valid.
     */
    StrokeLineCapProperty() {
        super("stroke-linecap", true, CssValue.BUTT);
    }

    @Override
    protected final boolean isValid(CssValue value) {
        return value.matchesValue(CssValue.BUTT) || value.matchesValue(CssValue.ROUND) || value.matchesValue(CssValue.SQUARE);
    }
}
