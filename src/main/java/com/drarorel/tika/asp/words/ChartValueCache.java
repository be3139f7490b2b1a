/*
 * Stores the data points of one chart series in an index-keyed map and tracks edits through a
 * version counter that every mutation raises. Points arrive through addPoint or copyPointsFrom.
 * copyPointsFrom arms a one-shot applyFormat, which turns numeric values into text labels and
 * rounds date values to a unit derived from the spacing of the values. compact renumbers the
 * points into a fixed range but keeps the original map for getPoints. copy produces a separate
 * cache with cloned points and format levels.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Data points of one chart series, keyed by point index. Every change to the points raises the
 * version counter, so callers can compare versions to detect edits.
 */
final class ChartValueCache
  extends BaseNode
  implements Cloneable, Iterable<ChartValuePoint>
{
  private int length = -1;
  private int lastNonNullIndex;
  private int startIndex = -1;
  private IdMap2<ChartValuePoint> points;
  private IdMap2<ChartValuePoint> sourcePoints;
  /**
   * Phase of the copy-and-format cycle: copyPointsFrom sets it to 2 and applyFormat moves it from
   * 2 to 1; any other value makes applyFormat do nothing.
   */
  private int state;
  private int seriesIndex;
  private boolean inverted;
  private String formatCode;
  private String rawFormatCode;
  private ArrayList<ChartDataLevel> extensionList;
  /**
   * Set by copyPointsFrom and never cleared in this class.
   */
  private boolean dirty;
  private int version = 0;
  
  ChartValueCache(int seriesIndex, boolean inverted)
  {
    this.seriesIndex = seriesIndex;
    // The state starts equal to the series index; applyFormat does nothing unless the state is 2.
    this.state = (this.seriesIndex);
    this.inverted = inverted;
    this.points = new IdMap2();
  }
  
  final void addPoint(ChartValuePoint point)
  {
    if (point == null) {
      return;
    }
    // A point whose index is already present replaces the old one; the version still rises.
    this.points.set(point.getIndex(), point);
    markModified();
    
    // A point that is also a value list gets this series as its owner.
    ValueListBase valueList = NodeUtils.safeCast(point, ValueListBase.class);
    if (valueList != null) {
      valueList.setOwner(this);
    }
  }
  
  final ChartValueCache copy()
  {
    // The shallow clone shares every reference field; points, source points and the extension list
    // are replaced below so the copy owns its own.
    ChartValueCache result = (ChartValueCache)memberwiseClone();
    // Starts empty and is filled by the loop below through addPoint, which raises the copy's
    // version once per point on top of the version taken over by the clone.
    result.points = new IdMap2();
    result.startIndex = (this.startIndex);
    result.lastNonNullIndex = (this.lastNonNullIndex);
    result.length = (this.length);
    if (this.sourcePoints != null)
    {
      result.sourcePoints = new IdMap2();
      for (ChartValuePoint sourcePoint : this.sourcePoints.values()) {
        result.sourcePoints.set(sourcePoint.getIndex(), sourcePoint.clonePoint());
      }
    }
    if (this.extensionList != null)
    {
      result.extensionList = new ArrayList();
      for (ChartDataLevel format : this.extensionList) {
        NodeUtils.add(result.extensionList, format.copy());
      }
    }
    // Points are cloned after the extension list, so numeric lists in the copy take the copy's
    // format list rather than the original's.
    for (ChartValuePoint dataPoint : this.points.values()) {
      dataPoint = dataPoint.clonePoint();
      NumericValueList numberValueList = NodeUtils.safeCast(dataPoint, NumericValueList.class);
      if (numberValueList != null) {
    	  numberValueList.setFormatCodes(result.extensionList);
      }
      // addPoint also makes the copy the owner of any cloned value list.
      result.addPoint(dataPoint);
    }
    result.setExtensions(getExtensions());
    
    return result;
  }
  
  @Override
  public final Iterator<ChartValuePoint> iterator()
  {
    return this.points.values().iterator();
  }
  
  final void copyPointsFrom(ChartValueCache other)
  {
    this.dirty = true;
    // State 2 lets the next applyFormat call turn these values into labels.
    this.state = 2;
    
    // Keys are taken from the source map, so gaps in the other cache's numbering are kept.
    IdMap2 copiedPoints = new IdMap2();
    IdMap2.GlyphCursor cursor = other.points.cursor();
    while (cursor.moveNext())
    {
      // Only NumberFormatValue points are copied; other point kinds are dropped.
      NumberFormatValue value = NodeUtils.safeCast(cursor.getValue(), NumberFormatValue.class);
      if (value != null) {
    	  copiedPoints.set(cursor.getKey(), 
            new NumberFormatValue(value.getIndex(), value.getValue(), value.getFormatCode()));
      }
    }
    this.points = copiedPoints;
    markModified();
  }
  
  final void applyFormat(String format, boolean linked, boolean force)
  {
    if (this.state != 2)
    {
      return;
    }
    // Runs once per copyPointsFrom: the state drops to 1, so a repeat call returns early.
    this.state = 1;
    
    // Points that are not NumberFormatValue are left out of the new map, and every kept point
    // becomes a NumberedLabel, so a later call finds no numeric points to format.
    IdMap2 labels = new IdMap2();
    IdMap2.GlyphCursor cursor = this.points.cursor();
    while (cursor.moveNext())
    {
      NumberFormatValue value = NodeUtils.safeCast(cursor.getValue(), NumberFormatValue.class);
      if (value != null)
      {
        String text = value.getText();
        String resolvedFormat = AxisFormats.chooseFormat(format, linked, value.getFormatCode(), this.formatCode);
        // The point's own text is kept unless the format is forced or is a date, is not a text
        // format, and the point has nonzero flags and a non-NaN value.
        if ((force) || (AxisFormats.isDateFormat(resolvedFormat))) {
			if (!FormatCodeHelper.isTextFormat(resolvedFormat)) {
				if (value.getFlags() != 0) {
					if (!Double.isNaN(value.getValue()))
						text = formatValue(value.getValue(), resolvedFormat);
				}
			}
		}
        labels.set(cursor.getKey(), 
          new NumberedLabel(value.getIndex(), text));
      }
    }
    this.points = labels;
    markModified();
  }
  
  private String formatValue(double value, String format)
  {
    // Negative values format as an empty string.
    if (value < 0.0D) {
      return "";
    }
    DateValue date = AxisFormats.dateFromSerial(value);
    // Dates are rounded to a unit picked from the spacing of the values; a unit of 0 leaves them
    // unrounded.
    long unit = roundingUnit();
    if (unit != 0L) {
      date = new DateValue(roundDiv(date.getTicks(), unit) * unit);
    }
    return AxisFormats.formatDate(date, format);
  }
  
  // rounds to whole days, hours, minutes or seconds, counted in 100 ns ticks
  private long roundingUnit()
  {
    // Example: values 45000, 45001 and 45002 give a step of 2/3 day, which is 576000000000 ticks;
    // roundDiv by a day is (576000000000 + 432000000000 + 1) / 864000000000 = 1, so the unit is a
    // whole day. Any span from about half a unit upward picks that unit.
    long span = valueSpan();
    if (roundDiv(span, 864000000000L) > 0L) {
      return 864000000000L;
    }
    if (roundDiv(span, 36000000000L) > 0L) {
      return 36000000000L;
    }
    if (roundDiv(span, 600000000L) > 0L) {
      return 600000000L;
    }
    if (roundDiv(span, 10000000L) > 0L) {
      return 10000000L;
    }
    // Below about half a second the span itself is the unit, so a span of 0 disables rounding.
    return span;
  }
  
  private long valueSpan()
  {
    // Starting at the double extremes lets the first non-NaN value set both bounds.
    double min = 1.7976931348623157E+308D;
    double max = -1.7976931348623157E+308D;
    IdMap2.GlyphCursor cursor = this.points.cursor();
    while (cursor.moveNext())
    {
      ChartValuePoint point = (ChartValuePoint)cursor.getValue();
      if (!Double.isNaN(point.getValue()))
      {
        min = Math.min(min, point.getValue());
        max = Math.max(max, point.getValue());
      }
    }
    // The range is divided by the count of all points, NaN ones included, and turned into ticks by
    // subtracting the zero date.
    double step = (max - min) / this.points.getCount();
    DateValue stepDate = DateValue.fromOADate(step);
    DateValue zeroDate = DateValue.fromOADate(0.0D);
    return DateValue.subtract(stepDate, 
      zeroDate).getTicks();
  }
  
  private static long roundDiv(long value, long unit)
  {
    // Integer division that rounds from just under half: roundDiv(14, 10) = (14 + 5 + 1) / 10 = 2,
    // while roundDiv(13, 10) = 1.
    return (value + unit / 2L + 1L) / unit;
  }
  
  /**
   * Copies the points with keys 0 to getLength() - 1 into a new map under the same keys. The old
   * map is kept as sourcePoints, which getPoints returns from then on.
   */
  final void compact()
  {
    // Keys are kept, not packed: newIndex advances on empty keys too, so keys 0 and 3 with a
    // length of 4 stay 0 and 3. Keys at or past getLength() are not copied.
    IdMap2 compacted = new IdMap2();
    int newIndex = 0;
    int lastIndex = 0;
    for (int i = 0; i < getLength(); i++)
    {
      if (this.points.get(i) != null)
      {
        compacted.set(newIndex, this.points.get(i));
        lastIndex = newIndex;
      }
      newIndex++;
    }
    // This is the length before compaction; if it was -1, getStartIndex falls back to the new
    // length.
    this.startIndex = (this.length);
    // One past the last filled key, or 1 when no key is filled.
    this.lastNonNullIndex = (lastIndex + 1);
    this.length = (newIndex);
    // Keeping the old map lets getPoints and isHidden refer to the data as it was before
    // compaction.
    this.sourcePoints = (this.points);
    this.points = compacted;
    markModified();
  }
  
  final void markModified()
  {
    this.version += 1;
  }
  
  final ChartValuePoint getPoint(int index)
  {
    return this.points.get(index);
  }
  
  final int getCount()
  {
    return this.points.getCount();
  }
  
  final IdMap2<ChartValuePoint> getPoints()
  {
    // After compact, the original map is returned here, while getPoint and getCount still read the
    // compacted one.
    if (this.sourcePoints == null) {
      return this.points;
    }
    return this.sourcePoints;
  }
  
  /**
   * True once compact() has run: getPoints then returns the points under their source indexes,
   * not under the compacted numbering.
   */
  final boolean isHidden()
  {
    return this.sourcePoints != null;
  }
  
  final int getSeriesIndex()
  {
    return this.seriesIndex;
  }
  
  final String getFormatCode()
  {
    return this.formatCode;
  }
  
  final void setFormatCode(String value)
  {
    this.rawFormatCode = value;
    // Both forms are kept: the normalized formatCode feeds chooseFormat in applyFormat, while
    // getRawFormatCode returns the value as given.
    this.formatCode = FormatCodeHelper.normalizeFormatCode(value);
  }
  
  final String getRawFormatCode()
  {
    return this.rawFormatCode;
  }
  
  final boolean isInverted()
  {
    return this.inverted;
  }
  
  final int getState()
  {
    return this.state;
  }
  
  final int getLength()
  {
    // A length of -1 means unset, so the point count decides.
    return Math.max(this.length, this.points.getCount());
  }
  
  final void setLength(int length)
  {
    this.length = length;
  }
  
  final boolean isDirty()
  {
    return this.dirty;
  }
  
  final int getLastNonNullIndex()
  {
    return this.lastNonNullIndex;
  }
  
  final int getStartIndex()
  {
    // Until compact has run, startIndex is -1 and the current length is returned, which may itself
    // be -1.
    if (this.startIndex < 0) {
      return this.length;
    }
    return this.startIndex;
  }
  
  final ArrayList<ChartDataLevel> getExtensionList()
  {
    // Created on first access, so callers always get a list they can add to.
    if (this.extensionList == null) {
      this.extensionList = new ArrayList();
    }
    return this.extensionList;
  }
  
  final int getVersion()
  {
    return this.version;
  }
  
  private Object memberwiseClone()
  {
    try
    {
      // No clone override exists in this class, so this runs the inherited clone and the result
      // shares every field with this cache until copy replaces them.
      return clone();
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
