/*
 * Builds one fixed property set per heading level in the constructor. For each element, the
 * builder's properties are replaced with that set, and then the align attribute is applied. The
 * same set serves every element the styler handles.
 */
package com.drarorel.tika.asp.words;

/**
 * h1 to h6: a bold block with the font size and vertical margins of the HTML user agent style
 * sheet, both in em, and the text alignment of the align attribute.
 */
abstract class HeadingStylerBase extends PresentationalRule
{
    /**
     * @param fontSizeEm the font size, in em of the parent; 1 leaves the size alone
     * @param marginEm the top and bottom margin, in em of the heading's own size
     */
    protected HeadingStylerBase(double fontSizeEm, double marginEm)
    {
        // unit 7 is the em
        CssValue margin = new CssLength(marginEm, 7);
        // A factor of exactly 1.0 leaves out font-size, so h4 keeps its parent's size. The margins
        // stay in em either way.
        if (fontSizeEm != 1.0)
        {
            styles = new PropertySet(new StyleProperty[] {
                    new StyleProperty("display", CssValue.BLOCK),
                    new StyleProperty("font-size", new CssLength(fontSizeEm, 7)),
                    new StyleProperty("font-weight", CssValue.BOLD),
                    new StyleProperty("margin-top", margin),
                    new StyleProperty("margin-bottom", margin) });
        }
        else
        {
            styles = new PropertySet(new StyleProperty[] {
                    new StyleProperty("display", CssValue.BLOCK),
                    new StyleProperty("font-weight", CssValue.BOLD),
                    new StyleProperty("margin-top", margin),
                    new StyleProperty("margin-bottom", margin) });
        }
    }

    @Override
    protected final void applyRule(StyledElement element, PropertyMapBuilder properties)
    {
        properties.replaceAll(styles);
        // Headings pass false here, while the hr styler passes true.
        applyTextAlign(element, properties, false);
    }

    /**
     * Built once in the constructor and shared by every heading element this styler styles.
     */
    private final PropertySet styles;
}
