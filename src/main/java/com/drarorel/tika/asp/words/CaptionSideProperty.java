/*
 * Declares the inherited CSS caption-side property with TOP as its default. accepts lets through
 * only top and bottom and rejects every other value.
 */
package com.drarorel.tika.asp.words;

final class CaptionSideProperty
        extends PropertyDescriptor {

    CaptionSideProperty() {
        // Inherited, and defaults to top. The caption goes above or below the table.
        super("caption-side", true, CssValue.TOP);
    }

    @Override
    protected final boolean accepts(CssValue item) {
        return item.matches(CssValue.TOP)
                || item.matches(CssValue.BOTTOM);
    }
}
