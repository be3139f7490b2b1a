/*
 * Describes the border-collapse property, defaulting to separate and accepting only the collapse
 * or separate keywords.
 */
package com.drarorel.tika.asp.words;

final class BorderCollapseProperty
        extends PropertyDescriptor {

    BorderCollapseProperty() {
        super("border-collapse", true, CssValue.SEPARATE);
    }

    @Override
    protected final boolean accepts(CssValue item) {
        return item.matches(CssValue.COLLAPSE)
                || item.matches(CssValue.SEPARATE);
    }
}
