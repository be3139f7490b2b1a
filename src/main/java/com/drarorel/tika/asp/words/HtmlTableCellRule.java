/*
 * Turns a td or th element's tag and presentational attributes into style properties by calling
 * replace on the given PropertyMapBuilder, so a later replace of the same property name overrides
 * an earlier one. applyRule sets the fixed cell defaults first, then the th defaults and nowrap.
 * It then runs the alignment, size and background helpers, and last adds a border taken from the
 * nearest enclosing table.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * td and th: a table cell whose presentational attributes (align, valign, width, height, nowrap,
 * bgcolor, background) become style properties. A th cell is bold and centered unless its align
 * says otherwise. A table whose border attribute is not 0 draws a border round each cell too.
 */
final class HtmlTableCellRule extends PresentationalRule
{
    /**
     * @param kind the document kind the table rule is built for; a cell maps its attributes the
     *             same way in every kind.
     */
    HtmlTableCellRule(int kind)
    {
    }

    @Override
    protected final void applyRule(StyledElement node, PropertyMapBuilder styles)
    {
        // The four border colors inherit before any border is drawn, so the solid border added at
        // the end shows the table's colors.
        styles.replace(new StyleProperty("display", CssValue.TABLE_CELL));
        styles.replace(new StyleProperty("vertical-align", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-top-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-right-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-bottom-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-left-color", CssValue.INHERIT));
        // The tag name is lowered first, so TH also counts. The th defaults are set before
        // applyTextAlign runs, so an align attribute on the cell can still replace the centered
        // text-align set here.
        if ("th".equals(MessageFormatter.toLower(node.getTagName())))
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

        // The nearest table's border attribute, read as TableElementHandler reads it (a value
        // that parses to 0 draws none), gives the cell a 1 unit solid border on all four sides.
        // The colors are the table's, through the inherit above.
        XmlNode table = node.getParent();
        // Walks up through every ancestor, not only the parent, so a cell inside thead, tbody or
        // tfoot still finds its table. The tag comparison here is case-sensitive, unlike the th
        // test above.
        while (table != null && !"table".equals(table.getTagName()))
            table = table.getParent();
        String border;
        // When no table is found or it has no border attribute, the block is skipped and the cell
        // gets no border widths or styles.
        if (table != null && (border = table.getAttributeValue("border", null)) != null
                && CssValueParser.parseIntOrMinValue(border) != 0)
        {
            // One CssLength object is shared by all four border widths.
            CssLength width = new CssLength(1.0, 6);
            styles.replace(new StyleProperty("border-top-width", width));
            styles.replace(new StyleProperty("border-right-width", width));
            styles.replace(new StyleProperty("border-bottom-width", width));
            styles.replace(new StyleProperty("border-left-width", width));
            styles.replace(new StyleProperty("border-top-style", CssValue.SOLID));
            styles.replace(new StyleProperty("border-right-style", CssValue.SOLID));
            styles.replace(new StyleProperty("border-bottom-style", CssValue.SOLID));
            styles.replace(new StyleProperty("border-left-style", CssValue.SOLID));
        }
    }
}
