/*
 * Sets display to block on the element's property map, and for level 2 also replaces margin-bottom
 * with a fixed length.
 */
package com.drarorel.tika.asp.words;

final class BlockStyleRule extends PresentationalRule {
    BlockStyleRule(int level) {
        this.level = level;
    }

    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder builder) {
        builder.replace(new StyleProperty("display", CssValue.BLOCK));

        if (2 == level) {
            builder.replace(new StyleProperty("margin-bottom", new CssLength(1.0, 7)));
        }
    }

    private int level;
}
