package com.drarorel.tika.asp.words;

final class PointCollection {

  /**
   * Each point is stored under its own index, so that index, not the insertion order, decides its
   * slot.
   */
  final void addPoint(DataPoint3 point) {
    points.set(point.getIndex(), point);
  }

  /**
   * Every point is copied through DataPoint3.copy() and keeps its index in the new collection.
   */
  final PointCollection copy() {
    PointCollection result = new PointCollection();
    for (DataPoint3 point : points.getValues())
      result.addPoint(point.copy());
    return result;
  }

  final com.drarorel.tika.asp.words.internal.SparseList<DataPoint3> getPoints() {
    return points;
  }

  private com.drarorel.tika.asp.words.internal.SparseList<DataPoint3> points =
      new com.drarorel.tika.asp.words.internal.SparseList<>();
}
