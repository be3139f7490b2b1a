package com.drarorel.tika.asp.words;

final class PointCollection {

  /**
   * Each point is stored under its own index, so that index, not the insertion order, decides its
   * slot.
   */
  final void addPoint(PivotFormat point) {
    points.set(point.getIndex(), point);
  }

  /**
   * Every point is copied through PivotFormat.copy() and keeps its index in the new collection.
   */
  final PointCollection copy() {
    PointCollection result = new PointCollection();
    for (PivotFormat point : points.getValues())
      result.addPoint(point.copy());
    return result;
  }

  final com.drarorel.tika.asp.words.internal.SparseList<PivotFormat> getPoints() {
    return points;
  }

  private com.drarorel.tika.asp.words.internal.SparseList<PivotFormat> points =
      new com.drarorel.tika.asp.words.internal.SparseList<>();
}
