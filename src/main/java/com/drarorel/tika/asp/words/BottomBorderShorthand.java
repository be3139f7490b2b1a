/*
 * Defines the border-bottom shorthand, resolving its width, style and color longhands through the
 * shared property registry so ShorthandBorderProperty can read and match them.
 */
package com.drarorel.tika.asp.words;

final class BottomBorderShorthand
        extends ShorthandBorderProperty {

    private PropertyRegistry fontInfo;

    BottomBorderShorthand(PropertyRegistry fontInfo) {
        super("border-bottom");
        this.fontInfo = fontInfo;
    }

    @Override
    protected final AttributeDefinition getWidthProperty() {
        return fontInfo.getBorderBottomWidth();
    }

    @Override
    protected final AttributeDefinition getStyleProperty() {
        return fontInfo.getBorderBottomStyle();
    }

    @Override
    protected final AttributeDefinition getColorProperty() {
        return fontInfo.getBorderBottomColor();
    }
}
