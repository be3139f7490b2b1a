/*
 * Descriptor for page-break-after, defaulting to auto; it accepts auto, always, avoid, left or
 * right and rejects every other value.
 */
package com.drarorel.tika.asp.words;

final class PageBreakAfterProperty extends PropertyDescriptor {
    PageBreakAfterProperty() {
        super("page-break-after", false, CssValue.AUTO);
    }

    @Override
    protected final boolean accepts(CssValue value) {
        if (!value.matches(CssValue.AUTO) && !value.matches(CssValue.ALWAYS) && !value.matches(CssValue.AVOID) && !value.matches(CssValue.LEFT) && !value.matches(CssValue.RIGHT)) {
            return false;
        }

        return true;
    }
}
