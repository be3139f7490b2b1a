/*
 * Validates page-break-before: any of auto, always, avoid, left and right passes, anything else
 * fails, and auto is the initial value.
 */
package com.drarorel.tika.asp.words;

final class PageBreakBeforeProperty extends PropertyDescriptor {
    PageBreakBeforeProperty() {
        super("page-break-before", false, CssValue.AUTO);
    }

    @Override
    protected final boolean accepts(CssValue value) {
        if (!value.matches(CssValue.AUTO) && !value.matches(CssValue.ALWAYS) && !value.matches(CssValue.AVOID) && !value.matches(CssValue.LEFT) && !value.matches(CssValue.RIGHT)) {
            return false;
        }

        return true;
    }
}
