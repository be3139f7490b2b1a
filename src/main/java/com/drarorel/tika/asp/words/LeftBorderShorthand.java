/*
 * Defines the border-left shorthand, resolving its width, style and color longhands through the
 * shared property registry so ShorthandBorderProperty can read and match them.
 */
package com.drarorel.tika.asp.words;

final class LeftBorderShorthand
        extends ShorthandBorderProperty {

    private PropertyRegistry fontInfo;

    LeftBorderShorthand(PropertyRegistry fontInfo) {
        super("border-left");
        this.fontInfo = fontInfo;
    }

    @Override
    protected final AttributeDefinition getWidthProperty() {
        return fontInfo.getBorderLeftWidth();
    }

    @Override
    protected final AttributeDefinition getStyleProperty() {
        return fontInfo.getBorderLeftStyle();
    }

    @Override
    protected final AttributeDefinition getColorProperty() {
        return fontInfo.getBorderLeftColor();
    }
}
