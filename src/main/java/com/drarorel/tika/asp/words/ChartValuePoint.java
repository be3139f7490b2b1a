/*
 * Holds one chart value with its index and flags, and gives points a total order: compareTo
 * compares the values that subclasses return from getValue, and breaks ties by index. Subclasses
 * supply the value as a double and as a float, its text, and whether it is a placeholder. getSize
 * and withSize let a point stand for a run of positions, and clonePoint gives a shallow copy.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * One chart value at a fixed index. Points order by value, and equal values order by descending
 * index.
 */
abstract class ChartValuePoint
  implements Cloneable, Comparable
{
  private int index;
  private int flags;
  
  protected ChartValuePoint(int index, int flags)
  {
    this.index = index;
    this.flags = flags;
  }
  
  private int compareValues(ChartValuePoint other)
  {
    double otherValue;
    if (other == null) {
      // A null other counts as the lowest possible value.
      otherValue = -1.7976931348623157E+308D;
    } else {
      otherValue = other.getValue();
    }
    int result = NodeUtils.compareDoubles(getValue(), otherValue);
    if (result != 0) {
      return result;
    }
    // Example: two points of value 3.0 at indexes 2 and 7 give compareInts(7, 2), so the point at
    // 7 sorts before the one at 2.
    int otherIndex = other.index;
    // The arguments are swapped, so for equal values the higher index sorts first.
    return NodeUtils.compareInts(otherIndex, this.index);
  }
  
  abstract double getValue();
  
  abstract float getFloatValue();
  
  abstract String getText();
  
  abstract boolean isPlaceholder();
  
  int getSize()
  {
    return 1;
  }
  
  ChartValuePoint withSize(int position)
  {
    // Positions outside 0 to getSize() - 1 get a constant point with this index and value. With
    // the base size of 1, only position 0 returns this point.
    if ((position >= 0) && (position < getSize())) {
      return this;
    }
    return new ConstantDataPoint(this.index, getValue());
  }
  
  boolean isVisible()
  {
    return true;
  }
  
  final int getIndex()
  {
    return this.index;
  }
  
  final int getFlags()
  {
    return this.flags;
  }
  
  public int compareTo(Object object)
  {
    return compareValues((ChartValuePoint)object);
  }
  
  static boolean isNaNPoint(ChartValuePoint point)
  {
    return (point == null) || (Double.isNaN(point.getValue()));
  }
  
  ChartValuePoint clonePoint()
  {
    return (ChartValuePoint)memberwiseClone();
  }
  
  protected Object memberwiseClone()
  {
    try
    {
      return clone();
    }
    catch (CloneNotSupportedException ex)
    {
      // Object.clone throws this only for a class that is not Cloneable, and this one is; the
      // checked exception becomes an unchecked one so callers need not declare it.
      throw new IllegalStateException(ex);
    }
  }
}
