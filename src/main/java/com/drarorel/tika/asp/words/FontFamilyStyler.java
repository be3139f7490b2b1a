/*
 * Replaces the font-family property with a one-entry list holding the generic monospace family,
 * without looking at the element.
 */
package com.drarorel.tika.asp.words;

final class FontFamilyStyler extends PresentationalRule {
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder mutator) {
        mutator.replace(new StyleProperty("font-family", new FontValueList(CssValue.MONOSPACE)));
    }
}
