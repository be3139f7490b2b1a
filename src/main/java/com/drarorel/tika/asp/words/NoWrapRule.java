/*
 * Applies a presentational rule that gives an element's property map one fixed set of styles:
 * block display, a monospace font and no wrapping.
 */
package com.drarorel.tika.asp.words;

final class NoWrapRule extends PresentationalRule {
    @Override
    protected final void applyRule(final StyledElement element,
            final PropertyMapBuilder propMap) {
        propMap.replaceAll(NO_WRAP_RULES);
    }

    /**
     * Built once when the class loads and shared by every call to applyRule.
     */
    private static PropertySet NO_WRAP_RULES = new PropertySet(
            new StyleProperty("display", CssValue.BLOCK),
            new StyleProperty("font-family", new FontValueList(CssValue.MONOSPACE)),
            new StyleProperty("white-space", CssValue.NOWRAP));

}
