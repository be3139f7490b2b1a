/*
 * Sets display to block on any element this rule is applied to, replacing earlier values.
 */
package com.drarorel.tika.asp.words;

final class BlockDisplayRule extends PresentationalRule {
    @Override
    protected final void applyRule(final StyledElement element, final PropertyMapBuilder result) {
        result.replace(new StyleProperty("display", CssValue.BLOCK));
    }
}
