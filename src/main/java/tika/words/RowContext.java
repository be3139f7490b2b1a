/*
 * Keeps a table row element with its CSS declarations and the border sides parsed from them;
 * CellStack holds one as its parent.
 */
package tika.words;

final class RowContext
{
    private Element4 row;
    private BorderSides style;
    private CssDeclarations section;

    RowContext(Element4 row, CssDeclarations style)
    {
        this.row = row;
        this.style = BorderSides.fromStyles(style);
        this.section = style;
    }

    final Element4 getRow()
    {
        return this.row;
    }

    final BorderSides getStyle()
    {
        return this.style;
    }

    /**
     * Compares the element name to "thead" exactly, so case must match.
     */
    final boolean isHeaderRow()
    {
        return "thead".equals(this.row.getName());
    }

    public final CssDeclarations getSection()
    {
        return this.section;
    }
}
