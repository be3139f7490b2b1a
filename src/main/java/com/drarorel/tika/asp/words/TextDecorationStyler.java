/*
 * Replaces text-decoration with a line-through value wrapped in a NoneValueList, without looking
 * at the element.
 */
package com.drarorel.tika.asp.words;

final class TextDecorationStyler extends PresentationalRule {
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder mutator) {
    	mutator.replace(new StyleProperty("text-decoration", new NoneValueList(CssValue.LINE_THROUGH)));
    }
}
