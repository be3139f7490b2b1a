/*
 * Works out a floating table's position once, in the constructor, and stores it in posX and posY.
 * The paragraph metrics come from the RowBox that owns the anchor part. Vertical settings and the
 * other case read different edges of those metrics, and both then add the frame's left and top
 * distances. property 2 sets a minimum horizontal offset only in the vertical case.
 */
package com.drarorel.tika.asp.words;

/**
 * Position of a floating row: an offset taken from the paragraph metrics plus the frame's X and Y
 * offsets.
 */
final class FloatingRowPosition
{
  FloatingRowPosition(FloatingLayout row, int property)
  {
    computePosition(row, property);
  }

  private void computePosition(FloatingLayout row, int property)
  {
    // The anchor must be a BoxLayout owned by a RowBox, and that box's owner must be a Column.
    // Otherwise the casts throw ClassCastException.
    RowBox firstBox = (RowBox)((BoxLayout)row.getAnchor()).getOwner();
    ParagraphMetrics metrics = new ParagraphMetrics(firstBox);
    int horz;
    int vert;
    if (firstBox.getSettings().isVertical())
    {
      // In the vertical case the horizontal offset starts from the leading space of the first
      // row's top bounds.
      horz = metrics.getFirstBounds().getTop().getBefore();
      if (property == 2)
      {
        // For property 2 the horizontal offset is at least the compact or normal offset, depending
        // on the column's layout options.
        horz = Math.max(horz, ((Column)firstBox.getOwner()).getLayoutOptions().isCompact() ? FloatingLayout.COMPACT_OFFSET : FloatingLayout.NORMAL_OFFSET);
      }
      vert = metrics.getRange().getBefore();
      if (!metrics.hasMinTop())
      {
        // When the paragraph has no positive minimum top, the vertical offset is at least
        // COMPACT_OFFSET.
        vert = Math.max(vert, FloatingLayout.COMPACT_OFFSET);
      }
    }
    else
    {
      horz = metrics.getBounds().getTop().getSize();
      if (!((Column)firstBox.getOwner()).getLayoutOptions().isCompact())
      {
        // Compact layout keeps the full top size. Otherwise the first row's trailing space is
        // subtracted.
        horz -= metrics.getFirstBounds().getTop().getAfter();
      }
      // The vertical offset is the bottom size minus the range's trailing space. For example, 400
      // and 40 give 360.
      vert = metrics.getBounds().getBottom().getSize() - metrics.getRange().getAfter();
    }
    // For example, horz 120 and a frame left distance of 10 give posX 130.
    this.posX = horz + row.getFrame().getOffsetX();
    this.posY = vert + row.getFrame().getOffsetY();
  }

  final int getPosX()
  {
    return this.posX;
  }

  final int getPosY()
  {
    return this.posY;
  }

  private int posX;

  private int posY;
}
