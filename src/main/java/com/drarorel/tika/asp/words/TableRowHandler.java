/*
 * Maps a tr element onto CSS properties as a presentational rule. It fixes display as table-row,
 * makes every border colour inherit and hides the row when the hidden attribute is present. It
 * then hands alignment and background to the shared helpers of PresentationalRule.
 */
package com.drarorel.tika.asp.words;

/**
 * tr: a table row. Border colours inherit from the row group; the align, valign and bgcolor
 * attributes give text alignment, vertical alignment and background, as for the row groups
 * (TableCellStyler).
 */
final class TableRowHandler extends PresentationalRule
{
    @Override
    protected final void applyRule(StyledElement node, PropertyMapBuilder styles)
    {
        styles.replace(new StyleProperty("display", CssValue.TABLE_ROW));
        // Each side is set separately, so all four border colours of the row follow its parent
        // rather than taking a value of their own.
        styles.replace(new StyleProperty("border-top-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-right-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-bottom-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-left-color", CssValue.INHERIT));

        // Only the presence of hidden counts, not its value.
        if (node.getAttributeValue("hidden", null) != null)
            styles.replace(new StyleProperty("visibility", CssValue.HIDDEN));

        applyTextAlign(node, styles, true);
        applyVerticalAlign(node, styles);
        applyBackgroundColor(node, styles);
    }
}
