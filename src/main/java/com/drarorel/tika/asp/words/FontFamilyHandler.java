/*
 * Presentational rule that declares font-family as the monospace generic value.
 */
package com.drarorel.tika.asp.words;

final class FontFamilyHandler extends PresentationalRule {
    @Override
    protected final void applyRule(StyledElement holder, PropertyMapBuilder decls) {
        decls.add(new StyleProperty("font-family", new FontValueList(CssValue.MONOSPACE)));
    }
}
