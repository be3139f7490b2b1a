/*
 * Replaces the font-size property with the relative smaller value, whatever element the rule is
 * applied to.
 */
package com.drarorel.tika.asp.words;

final class FontSizeStyler extends PresentationalRule {
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder mutator) {
        mutator.replace(new StyleProperty("font-size", CssValue.SMALLER));
    }
}
