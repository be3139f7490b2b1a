/*
 * Describes the CSS box-sizing property and limits its values to three keywords.
 */
package com.drarorel.tika.asp.words;

final class BoxSizingProperty
        extends PropertyDescriptor {

    BoxSizingProperty() {
        // Not inherited, and defaults to content-box.
        super("box-sizing", false, CssValue.CONTENT_BOX);
    }

    /**
     * Every value other than content-box, padding-box and border-box is rejected; CssValue.matches
     * does the comparison.
     */
    @Override
    protected final boolean accepts(CssValue item) {
        return item.matches(CssValue.CONTENT_BOX)
                || item.matches(CssValue.PADDING_BOX)
                || item.matches(CssValue.BORDER_BOX);
    }
}
