/*
 * Gathers edge metrics for a paragraph by walking from the given row box through every following
 * sibling. firstBounds come from the head of the owning column. bounds keep the largest top and
 * bottom edges by size. range narrows to the bottom edges of the boxes on the first box's level.
 */
package com.drarorel.tika.asp.words;

final class ParagraphMetrics
{
  ParagraphMetrics(RowBox firstBoxOfParagraph)
  {
    initialize(firstBoxOfParagraph);
  }

  private void initialize(RowBox firstBox)
  {
    this.firstBounds = RowEdges.fromRow((RowBox)((Column)firstBox.getOwner()).getHead());

    RowEdges bounds = RowEdges.fromRow(firstBox);
    // 1073741823 serves as an open upper limit, so the first matching box sets the after side
    // through Math.min.
    Span range = new Span(0, 1073741823);
    int minTop = 1073741823;
    int level = firstBox.getLevel();
    // widen the bounds over all following boxes; the range only over boxes on the same level
    for (RowBox current = firstBox; current != null; current = (RowBox)current.getNext())
    {
      RowEdges otherBounds = RowEdges.fromRow(current);
      if (bounds.getTop().getSize() < otherBounds.getTop().getSize()) {
        bounds.setTop(otherBounds.getTop());
      }
      if (bounds.getBottom().getSize() < otherBounds.getBottom().getSize()) {
        bounds.setBottom(otherBounds.getBottom());
      }
      if (matchesLevel(current, level))
      {
        minTop = Math.min(minTop, otherBounds.getBottom().getBefore());
        // For example, bottoms spanning 2..40 and 5..30 leave range 5..30, the overlap of all
        // same-level boxes.
        range.setBefore(Math.max(range.getBefore(), otherBounds.getBottom().getBefore()));
        range.setAfter(Math.min(range.getAfter(), otherBounds.getBottom().getAfter()));
      }
    }
    range.getAfter();
    this.bounds = bounds;
    this.minTop = minTop;
    this.range = range;
  }

  private static boolean matchesLevel(RowBox box, int level)
  {
    int rowBoxLevel = box.getLevel();
    return rowBoxLevel == level;
  }

  final RowEdges getFirstBounds()
  {
    return this.firstBounds;
  }

  final Span getRange()
  {
    return this.range;
  }

  final RowEdges getBounds()
  {
    return this.bounds;
  }

  final boolean hasMinTop()
  {
    // The first box always matches its own level, so minTop holds a real before value, and this
    // tests whether that value is positive.
    return this.minTop > 0;
  }

  private RowEdges firstBounds;
  private Span range;
  private RowEdges bounds;
  private int minTop;
}
