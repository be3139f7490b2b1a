/*
 * Sets font-style to italic on any element this rule is applied to.
 */
package com.drarorel.tika.asp.words;

final class ItalicStyleRule extends PresentationalRule {
    @Override
    protected final void applyRule(final StyledElement element, final PropertyMapBuilder result) {
        result.replace(new StyleProperty("font-style", CssValue.ITALIC));
    }
}
