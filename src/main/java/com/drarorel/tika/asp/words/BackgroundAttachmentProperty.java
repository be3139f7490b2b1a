/*
 * Describes background-attachment, which defaults to scroll and accepts only the keywords scroll
 * and fixed; any other value is rejected.
 */
package com.drarorel.tika.asp.words;

final class BackgroundAttachmentProperty extends PropertyDescriptor {
    BackgroundAttachmentProperty() {
        super("background-attachment", false, CssValue.SCROLL);
    }

    @Override
    protected final boolean accepts(CssValue nb) {
        if (nb.matches(CssValue.SCROLL) || nb.matches(CssValue.FIXED)) {
            return true;
        }
        return false;
    }
}
