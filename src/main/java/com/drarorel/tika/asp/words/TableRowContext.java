/*
 * Bundles a table row element with its property set and a BorderGroup built once from those
 * properties at construction. isHeaderRow reports whether the element's name is exactly "thead".
 */
package com.drarorel.tika.asp.words;

final class TableRowContext
{
    private HtmlDomElement row;
    private BorderGroup tableInfo;
    private PropertySet props;

    TableRowContext(HtmlDomElement row, PropertySet props)
    {
        this.row = row;
        this.tableInfo = BorderGroup.create(props);
        this.props = props;
    }

    final HtmlDomElement getRow()
    {
        return row;
    }

    final BorderGroup getTableInfo()
    {
        return tableInfo;
    }

    final boolean isHeaderRow()
    {
        return "thead".equals(row.getName());
    }

    public final PropertySet getProps()
    {
        return props;
    }
}
