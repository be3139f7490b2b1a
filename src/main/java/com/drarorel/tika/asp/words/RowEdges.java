/*
 * Computes the space a table row needs above and below its content from its cells' borders and
 * margins. fromRow scans the cells and keeps the largest border and the largest margin on each
 * side separately, then edge turns them into a Span. Both spans start as empty spans, so the
 * getters never return null.
 */
package com.drarorel.tika.asp.words;

/**
 * The top and bottom edges of a table row (see Span): for each, the widest border of the row's
 * cells (before) and that border plus the widest cell margin (after), with the row's cell spacing
 * as the edge's spacing. ParagraphMetrics widens such extents over the rows of a table.
 */
final class RowEdges
{
  RowEdges()
  {
  }

  /**
   * The edges of one row. A cell without a visible border of its own takes the row's border on
   * that side (3 top, 0 bottom).
   */
  static RowEdges fromRow(RowBox row)
  {
    Borders rowBorders = row.getProperties().getBorders();
    int topBorder = 0;
    int topMargin = 0;
    int bottomBorder = 0;
    int bottomMargin = 0;
    // The largest border and the largest margin can come from different cells. Borders 15 and 5
    // with margins 0 and 100 give an edge from 15 to 115. A row with no checked cells gives (0, 0)
    // spans.
    for (TableCellBox cell = (TableCellBox)row.getHead(); cell != null && !cell.isFirst(); cell = (TableCellBox)cell.getPrev())
    {
      LayoutCellFormat format = (LayoutCellFormat)cell.getFrameProps();
      topBorder = Math.max(topBorder, borderExtent(format.getBorders(), rowBorders, 3));
      bottomBorder = Math.max(bottomBorder, borderExtent(format.getBorders(), rowBorders, 0));
      topMargin = Math.max(topMargin, format.getTopMargin());
      bottomMargin = Math.max(bottomMargin, format.getBottomMargin());
    }
    // Both edges carry the same row cell spacing value.
    int spacing = row.getProperties().getCellSpacing();
    RowEdges extent = new RowEdges();
    extent.setTop(edge(topBorder, topMargin, spacing));
    extent.setBottom(edge(bottomBorder, bottomMargin, spacing));
    return extent;
  }

  private static int borderExtent(Borders cellBorders, Borders rowBorders, int side)
  {
    BorderStyle border = cellBorders.getBorder(side);
    if (border == null || !border.isVisible())
      border = rowBorders.getBorder(side);
    return border == null ? 0 : border.measureExtent();
  }

  private static Span edge(int border, int margin, int spacing)
  {
    // Example: border 10, margin 100 and spacing 20 give a span from 10 to 110 with spacing 20.
    Span span = new Span(border, border + margin);
    span.setSpacing(spacing);
    return span;
  }

  final Span getTop()
  {
    return this.top;
  }

  final void setTop(Span value)
  {
    this.top = value;
  }

  /** The bottom edge; an empty edge (0, 0) until set. */
  final Span getBottom()
  {
    return this.bottom;
  }

  final void setBottom(Span value)
  {
    this.bottom = value;
  }

  private Span top = new Span(0, 0);
  private Span bottom = new Span(0, 0);
}
