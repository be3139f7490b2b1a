/*
 * Replaces the element's display property with the block value whenever this rule is applied,
 * whatever the element is.
 */
package com.drarorel.tika.asp.words;

final class DisplayStyler extends PresentationalRule {
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder mutator) {
    	mutator.replace(new StyleProperty("display", CssValue.BLOCK));
    }
}
