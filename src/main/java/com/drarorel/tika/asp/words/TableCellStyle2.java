package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * td and th: a table cell whose presentational attributes (align, valign, width, height, nowrap,
 * bgcolor, background) become style properties. A th cell is bold and centered unless its align
 * says otherwise.
 */
final class TableCellStyle2 extends PresentationalRule
{
    /**
     * @param kind the document kind the table rule is built for; a cell maps its attributes the
     *             same way in every kind.
     */
    TableCellStyle2(int kind)
    {
    }

    @Override
    protected final void applyRule(StyledElement node, PropertyMapBuilder styles)
    {
        styles.replace(new StyleProperty("display", CssValue.TABLE_CELL));
        styles.replace(new StyleProperty("vertical-align", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-top-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-right-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-bottom-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-left-color", CssValue.INHERIT));
        if ("th".equals(MessageFormatter.toLower(node.getPrefix())))
        {
            styles.replace(new StyleProperty("font-weight", CssValue.BOLD));
            styles.replace(new StyleProperty("text-align", CssValue.CENTER));
        }

        // Only the presence of nowrap counts, not its value.
        if (node.getAttributeValue("nowrap", null) != null)
            styles.replace(new StyleProperty("white-space", CssValue.NOWRAP));

        applyTextAlign(node, styles, true);
        applyVerticalAlign(node, styles);
        applyWidth(node, styles);
        applyHeight(node, styles);
        applyBackground(node, styles);
    }
}
