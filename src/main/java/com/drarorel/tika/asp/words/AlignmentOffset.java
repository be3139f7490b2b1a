/*
 * Derives three alignment offsets for a floating layout from the metrics of its reference column's
 * first row box. The constructor sets the start and end offsets, and computeOffset gives an offset
 * that depends on the property. Vertical settings use the negated before sides of the edges, and
 * horizontal ones use the after sides. buildBounds picks which top and bottom edges computeOffset
 * reads for the given property.
 */
package com.drarorel.tika.asp.words;

final class AlignmentOffset
{
  AlignmentOffset(FloatingLayout source, int property)
  {
    RowBox firstBox = (RowBox)source.getReferenceObject().getHead();
    ParagraphMetrics metrics = new ParagraphMetrics(firstBox);
    if (firstBox.getSettings().isVertical())
    {
      this.startOffset = (-metrics.getFirstBounds().getTop().getBefore());
      int vert = metrics.getRange().getBefore();
      // With a minimum top and a before side under COMPACT_OFFSET the end offset stays positive;
      // otherwise it is the negated larger of the two, so vert 5 without a minimum top gives
      // -max(5, COMPACT_OFFSET).
      if (metrics.hasMinTop() && vert < FloatingLayout.COMPACT_OFFSET)
      {
        this.endOffset = vert;
      }
      else
      {
        this.endOffset = (-Math.max(vert, FloatingLayout.COMPACT_OFFSET));
      }
    }
    else
    {
      this.startOffset = metrics.getFirstBounds().getTop().getAfter();
      this.endOffset = metrics.getRange().getAfter();
    }
    this.offset = computeOffset(source, property, metrics);
  }

  private static int computeOffset(FloatingLayout source, int property, ParagraphMetrics metrics)
  {
    RowEdges bounds = buildBounds(metrics, property);
    Column origin = source.getReferenceObject();

    boolean vertical = origin.getSettings().isVertical();
    boolean up = source.getFrame().getMode() == 1;

    // The guard applies only to property 3, and only when the frame mode is 1 or the settings are
    // vertical, with no minimum top and no compact layout.
    boolean flipChildren = ((up) || (vertical)) && (!metrics.hasMinTop()) && (!origin.getLayoutOptions().isCompact());
    int obstacleGuard = 0;
    if ((flipChildren) && (property == 3))
    {
      obstacleGuard = FloatingLayout.COMPACT_OFFSET;
    }
    int align1;
    int align2;
    if (vertical)
    {
      align1 = -bounds.getTop().getBefore();
      align2 = -Math.max(bounds.getBottom().getBefore(), obstacleGuard);
    }
    else
    {
      align1 = bounds.getTop().getAfter();
      align2 = bounds.getBottom().getAfter() - obstacleGuard;
    }
    // Compact layout drops the top edge, so the default case then returns 0.
    if (origin.getLayoutOptions().isCompact())
    {
      align1 = 0;
    }
    int result;
    switch (property)
    {
      case 1:
        result = -align1;
        if (up)
        {
          result += source.getFrame().getOffsetY();
          if (!vertical)
          {
            result += bounds.getBottom().getSpacing();
          }
        }
        break;
      case 2:
        // This is an integer midpoint: align1 10 and align2 31 give 10, because the division
        // truncates.
        result = (align2 - align1) / 2;
        break;
      case 3:
        result = align2;
        if (up)
        {
          result -= source.getFrame().getOffsetX();
          if (!vertical)
          {
            result -= bounds.getTop().getSpacing();
          }
        }
        break;
      // Any other property uses only the first top edge, with no frame adjustment.
      default:
        result = -align1;
        break;
    }
    return result;
  }

  private static RowEdges buildBounds(ParagraphMetrics metrics, int property)
  {
    RowEdges bounds = new RowEdges();
    // Properties 1, 2 and the default take the top edge from the column's head row, and property 3
    // takes the widest top edge of all following boxes.
    switch (property)
    {
      case 1:
        bounds.setTop(metrics.getFirstBounds().getTop());
        bounds.setBottom(metrics.getBounds().getBottom());
        break;
      case 2:
        bounds.setTop(metrics.getFirstBounds().getTop());
        bounds.setBottom(metrics.getRange());
        break;
      case 3:
        bounds.setTop(metrics.getBounds().getTop());
        bounds.setBottom(metrics.getRange());
        break;
      default:
        bounds.setTop(metrics.getFirstBounds().getTop());
        break;
    }
    return bounds;
  }

  final int getStartOffset()
  {
    return this.startOffset;
  }

  final int getEndOffset()
  {
    return this.endOffset;
  }

  final int getOffset()
  {
    return this.offset;
  }

  private int startOffset;

  private int endOffset;

  private int offset;
}
