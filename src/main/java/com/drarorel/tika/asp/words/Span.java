/*
 * Mutable holder of three ints with no checks. The setters accept any value, so keeping before not
 * past after is up to the caller; if it is broken, getSize turns negative.
 */
package com.drarorel.tika.asp.words;

/**
 * One edge of the vertical extent of a line or paragraph box, in layout units: the position
 * before it and the position after it (before is not past after), and the spacing that goes with
 * the edge. ParagraphMetrics narrows such a span over the boxes of a paragraph.
 */
final class Span
{
  Span(int before, int after)
  {
    this.before = before;
    this.after = after;
  }

  final int getBefore()
  {
    return this.before;
  }

  final void setBefore(int value)
  {
    this.before = value;
  }

  final int getAfter()
  {
    return this.after;
  }

  final void setAfter(int value)
  {
    this.after = value;
  }

  /**
   * The distance the span covers, from before to after.
   */
  final int getSize()
  {
    // Example: before 120 and after 300 give 180. The spacing is not included.
    return this.after - this.before;
  }

  /**
   * The spacing that goes with the edge, such as paragraph space before or after; 0 unless set.
   */
  final int getSpacing()
  {
    return this.spacing;
  }

  final void setSpacing(int value)
  {
    this.spacing = value;
  }

  private int before;
  private int after;
  /**
   * The constructor does not set this field.
   */
  private int spacing;
}
