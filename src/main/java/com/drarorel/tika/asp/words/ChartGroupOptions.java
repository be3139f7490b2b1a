/*
 * Holds a chart group's gap width, show flags, visibility and line and fill shape properties. The
 * shape properties are created on first access and duplicated by copy.
 */
package com.drarorel.tika.asp.words;

final class ChartGroupOptions
  extends BaseNode
  implements Cloneable
{
  /**
   * Starts from a shallow clone, then gives the result its own copy of each non-null shape
   * property set so the two objects do not share them; null ones stay null and are created later
   * on access.
   */
  final ChartGroupOptions copy()
  {
    ChartGroupOptions result = (ChartGroupOptions)memberwiseClone();
    if (this.lineFormat != null) {
      result.lineFormat = this.lineFormat.copy();
    }
    if (this.fillFormat != null) {
      result.fillFormat = this.fillFormat.copy();
    }
    result.setExtensions(getExtensions());
    
    return result;
  }
  
  private int gapWidth = 150;
  private ChartShapeProperties lineFormat;
  private boolean showNegative;
  private ChartShapeProperties fillFormat;
  private boolean showLeader;
  private boolean visible = false;
  
  final int getGapWidth()
  {
    return this.gapWidth;
  }
  
  /**
   * Out-of-range values are ignored without error, so 600 or -1 leaves the previous width, 150 by
   * default, in place.
   */
  final void setGapWidth(int gapWidth)
  {
    if ((gapWidth >= 0) && (gapWidth <= 500)) {
      this.gapWidth = (gapWidth);
    }
  }
  
  final ChartShapeProperties getLineFormat()
  {
    if (this.lineFormat == null) {
      this.lineFormat = new ChartShapeProperties();
    }
    return this.lineFormat;
  }
  
  final ChartShapeProperties getFillFormat()
  {
    if (this.fillFormat == null) {
      this.fillFormat = new ChartShapeProperties();
    }
    return this.fillFormat;
  }
  
  final boolean isVisible()
  {
    return this.visible;
  }
  
  final void isVisible(boolean value)
  {
    this.visible = value;
  }
  
  final boolean isShowNegative()
  {
    return this.showNegative;
  }
  
  final void setShowNegative(boolean showNegative)
  {
    this.showNegative = showNegative;
  }
  
  final boolean isShowLeader()
  {
    return this.showLeader;
  }
  
  final void setShowLeader(boolean showLeader)
  {
    this.showLeader = showLeader;
  }
  
  /**
   * Only the two show flags count here; gap width, visibility and the shape properties are not
   * looked at.
   */
  final boolean isEmpty()
  {
    return (!this.showNegative) && (!this.showLeader);
  }
  
  /**
   * Gives copy its field-by-field starting point, with a CloneNotSupportedException surfacing as
   * an unchecked IllegalStateException.
   */
  private Object memberwiseClone()
  {
    try
    {
      return clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
