/*
 * A chart pivot format entry: an integer index plus optional data label, marker, line format and
 * text format objects. copy() starts from a field-by-field clone and then gives the copy its own
 * instances of every format object that is set, so edits to the copy never reach the original. The
 * marker, line and text getters create an empty default the first time they are read, while the
 * data label getter returns whatever was set, which may be null.
 */
package com.drarorel.tika.asp.words;

final class PivotFormat extends BaseNode implements Cloneable {
  private ChartDataLabel dataLabel;
  private int index;
  private ChartMarker marker;
  private ChartShapeProperties lineFormat;
  private ChartDataSource textFormat;

  /**
   * Each non-null format object is replaced by its own copy, while null ones stay null. Extensions
   * come from copyExtensions().
   */
  final PivotFormat copy() {
    // Object.clone copies only references, so without the replacements below the copy and the
    // original would share and change the same format objects.
    PivotFormat p = (PivotFormat) memberwiseClone();
    if (lineFormat != null)
      p.lineFormat = lineFormat.copy();
    if (dataLabel != null)
      p.dataLabel = dataLabel.deepClone();
    if (marker != null)
      p.marker = marker.deepCopy();
    if (textFormat != null)
      p.textFormat = textFormat.copy();
    // The copy's extensions are taken from copyExtensions() rather than left as the clone made
    // them.
    p.setExtensions(copyExtensions());
    return p;
  }

  /**
   * Unlike the other format getters, this one creates nothing and returns null when no label was
   * set.
   */
  final ChartDataLabel getDataLabel() {
    return dataLabel;
  }

  final void setDataLabel(ChartDataLabel value) {
    dataLabel = value;
  }

  final int getIndex() {
    return index;
  }

  final void setIndex(int value) {
    index = value;
  }

  /**
   * Like the other format getters, this creates a default on first access, so it never returns
   * null but does change this point.
   */
  final ChartMarker getMarker() {
    if (marker == null)
      marker = new ChartMarker();
    return marker;
  }

  final ChartShapeProperties getLineFormat() {
    if (lineFormat == null)
      lineFormat = new ChartShapeProperties();
    return lineFormat;
  }

  final ChartDataSource getTextFormat() {
    if (textFormat == null)
      textFormat = new ChartDataSource();
    return textFormat;
  }

  /**
   * The class implements Cloneable, so clone() is not expected to throw; the checked exception is
   * wrapped as unchecked only to satisfy the compiler.
   */
  private Object memberwiseClone() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
