package com.drarorel.tika.asp.words;

final class PageBreakBeforeProperty extends PropertyDescriptor {
    PageBreakBeforeProperty() {
        super("page-break-before", false, CssValue.AUTO);
    }

    @Override
    protected final boolean isValidValue(CssValue value) {
        // Accepts auto, always, avoid, left and right; anything else fails validation.
        if (!value.valueEquals(CssValue.AUTO) && !value.valueEquals(CssValue.ALWAYS) && !value.valueEquals(CssValue.AVOID) && !value.valueEquals(CssValue.LEFT) && !value.valueEquals(CssValue.RIGHT)) {
            return false;
        }

        return true;
    }
}
