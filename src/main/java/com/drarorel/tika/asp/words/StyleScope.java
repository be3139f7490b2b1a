package com.drarorel.tika.asp.words;

/**
 * One column of an HTML table being imported: the style sheet of its col element (or of its
 * colgroup, when the group has no col children) and the column group it belongs to.
 */
final class StyleScope
{
    StyleScope(PropertySet sheet, StyleContext2 parent)
    {
        this.sheet = sheet;
        this.parent = parent;
    }

    final PropertySet getSheet()
    {
        return sheet;
    }

    final StyleContext2 getParent()
    {
        return parent;
    }

    private PropertySet sheet;
    private StyleContext2 parent;
}
