/*
 * Ties a column's style sheet to its column group, and builds the column's BorderGroup once in the
 * constructor. Each value is stored once and read through a getter.
 */
package com.drarorel.tika.asp.words;

/**
 * One column of an HTML table being imported: the style sheet of its col element (or of its
 * colgroup, when the group has no col children) and the column group it belongs to.
 */
final class StyleScope
{
    /**
     * The column's borders are taken from its style sheet once, here.
     */
    StyleScope(PropertySet sheet, HtmlColumnGroup parent)
    {
        this.sheet = sheet;
        this.parent = parent;
        // BorderGroup.create runs once here, and getStyles returns that same result on every call.
        this.styles = BorderGroup.create(sheet);
    }

    final PropertySet getSheet()
    {
        return sheet;
    }

    final HtmlColumnGroup getParent()
    {
        return parent;
    }

    /**
     * The borders of the column, from its style sheet.
     */
    final BorderGroup getStyles()
    {
        return styles;
    }

    private PropertySet sheet;
    private HtmlColumnGroup parent;
    private BorderGroup styles;
}
