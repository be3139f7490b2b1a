/*
 * Pairs the style sheet of a colgroup with the BorderGroup built from it. Both are set once in the
 * constructors and are only read afterwards.
 */
package com.drarorel.tika.asp.words;

/**
 * A column group of an HTML table being imported: the style sheet of its colgroup element and
 * the borders taken from it. Its columns (StyleScope) name it as their parent.
 */
final class HtmlColumnGroup
{
    /**
     * A group without a colgroup element, shared by loose col elements: no style sheet, no
     * borders.
     */
    HtmlColumnGroup()
    {
        // The empty sheet keeps getSheet non-null for groups that have no colgroup element.
        this.sheet = PropertySet.EMPTY;
        this.styles = BorderGroup.createEmpty();
    }

    HtmlColumnGroup(PropertySet sheet)
    {
        this.sheet = sheet;
        this.styles = BorderGroup.create(sheet);
    }

    final PropertySet getSheet()
    {
        return sheet;
    }

    /**
     * The borders of the group; its left and right sides apply at the group's outer columns.
     */
    final BorderGroup getStyles()
    {
        return styles;
    }

    private PropertySet sheet;
    private BorderGroup styles;
}
