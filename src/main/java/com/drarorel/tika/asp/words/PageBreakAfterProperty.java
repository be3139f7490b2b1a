package com.drarorel.tika.asp.words;

final class PageBreakAfterProperty extends PropertyDescriptor {
    PageBreakAfterProperty() {
        super("page-break-after", false, CssValue.AUTO);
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
