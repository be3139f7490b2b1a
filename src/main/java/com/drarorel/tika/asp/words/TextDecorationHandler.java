/*
 * Presentational rule that adds a text-decoration declaration holding underline, wrapped in a
 * NoneValueList.
 */
package com.drarorel.tika.asp.words;

final class TextDecorationHandler extends PresentationalRule {
    @Override
    protected final void applyRule(StyledElement holder, PropertyMapBuilder decls) {
        decls.add(new StyleProperty("text-decoration", new NoneValueList(CssValue.UNDERLINE)));
    }
}
