/*
 * Presentational rule that first sets middle vertical alignment and inherited colors on all four
 * borders. It then picks a display value from the tag name and runs the base class helpers for
 * text alignment, vertical alignment and background color. Last, it adds solid top and bottom
 * borders when the parent is a table whose rules attribute is groups. Each step uses replace, so
 * for one property a later step wins over an earlier one. isEnabled is overridden to return false.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

// Applies default styles to the table row groups (thead, tbody and tfoot)
final class TableCellStyler
extends PresentationalRule
{
    @Override
    protected final boolean isEnabled () { return false; }

    @Override
    protected final void applyRule (StyledElement node, PropertyMapBuilder styles) {
        styles.replace(new StyleProperty("vertical-align", CssValue.MIDDLE));
        styles.replace(new StyleProperty("border-top-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-right-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-bottom-color", CssValue.INHERIT));
        styles.replace(new StyleProperty("border-left-color", CssValue.INHERIT));

        // Any tag name whose index falls outside 0 to 2 matches no case, and display is left as it
        // was.
        switch (ROW_GROUPS.indexOf(node.getTagName())) {
            case 0:    // thead
                styles.replace(new StyleProperty("display", CssValue.TABLE_HEADER_GROUP));
                break;
            case 1:    // tbody
                styles.replace(new StyleProperty("display", CssValue.TABLE_ROW_GROUP));
                break;
            case 2:    // tfoot
                styles.replace(new StyleProperty("display", CssValue.TABLE_FOOTER_GROUP));
                break;
        }

        // Presence alone counts: an empty hidden attribute also sets hidden, because only the null
        // default stands for absent.
        if (node.getAttributeValue("hidden", null) != null)
            styles.replace(new StyleProperty("visibility", CssValue.HIDDEN));

        applyTextAlign(node, styles, true);
        applyVerticalAlign(node, styles);
        applyBackgroundColor(node, styles);

        // A parent table with rules="groups" gets borders between the row groups
        XmlNode parent;
        // The parent is checked for null before its tag name is read, and the rules value is
        // lowercased, so GROUPS also matches.
        if ((parent = node.getParent()) == null
                || ! "table".equals(parent.getTagName())
                || ! "groups".equals(MessageFormatter.toLower(parent.getAttributeValue("rules", ""))))
            return;

        // One length object serves both border widths.
        CssLength borderLength = new CssLength(1.0, 6);
        styles.replace(new StyleProperty("border-top-width", borderLength));
        styles.replace(new StyleProperty("border-bottom-width", borderLength));
        styles.replace(new StyleProperty("border-top-style", CssValue.SOLID));
        styles.replace(new StyleProperty("border-bottom-style", CssValue.SOLID));
    }

    private static final KeywordTable ROW_GROUPS =
            new KeywordTable("thead", "tbody", "tfoot");
}
