/*
 * Styles p elements: applyRule swaps in one shared set of block properties, then adds the text
 * alignment taken from the element.
 */
package com.drarorel.tika.asp.words;

/**
 * p: a block with margins of 1em above and below, and the text alignment of the align attribute.
 */
final class VisibilityStyleWriter extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
    {
        properties.replaceAll(paragraphStyles);
        applyTextAlign(element, properties, false);
    }

    /**
     * Built once in the static block and reused for every paragraph, not rebuilt per element.
     */
    private static PropertySet paragraphStyles;

    static
    {
        // unit 7 is the em
        CssValue margin = new CssLength(1.0d, 7);
        // Both margins share the one CssLength instance.
        paragraphStyles = new PropertySet(
                new StyleProperty[] { new StyleProperty("display", CssValue.BLOCK),
                        new StyleProperty("margin-top", margin),
                        new StyleProperty("margin-bottom", margin) });
    }
}
