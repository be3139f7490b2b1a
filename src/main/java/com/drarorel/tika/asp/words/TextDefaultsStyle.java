/*
 * Supplies the fixed presentational styles of the xmp element. A single PropertySet is built once
 * in the static block, and applyRule applies it to every element.
 */
package com.drarorel.tika.asp.words;

/**
 * xmp: preformatted example text, a block in a monospace font whose white space is kept, with
 * margins of 1em above and below.
 */
final class TextDefaultsStyle extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
    {
        // Every call passes the same shared set, whatever the element, so all xmp elements get
        // identical properties.
        properties.replaceAll(exampleStyles);
    }

    private static PropertySet exampleStyles;

    static
    {
        // unit 7 is the em
        CssValue margin = new CssLength(1.0d, 7);
        // The one margin value serves as both the top margin and the bottom margin.
        exampleStyles = new PropertySet(
                new StyleProperty[] { new StyleProperty("display", CssValue.BLOCK),
                        new StyleProperty("font-family", new FontValueList(CssValue.MONOSPACE)),
                        new StyleProperty("white-space", CssValue.PRE),
                        new StyleProperty("margin-top", margin),
                        new StyleProperty("margin-bottom", margin) });
    }
}
