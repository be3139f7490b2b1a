/*
 * List of numeric values, each held as a Double or null, paired by position with levels that
 * supply format codes. withSize turns one position into a NumberFormatValue, while the list itself
 * acts as a point for its first value.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

class NumericValueList
  extends ValueListBase
{
  NumericValueList(int paramInt, ArrayList<ChartDataLevel> paramArrayList)
  {
    super(paramInt, 4);
    this.formatCodes = paramArrayList;
  }
  
  @Override
  final ChartValuePoint withSize(int paramInt)
  {
    // Out-of-range or null positions fall back to a constant point holding the first value.
    if ((paramInt < 0) || (paramInt >= getValues().size()) || (getValues().get(paramInt) == null)) {
      return new ConstantDataPoint(getIndex(), getValue());
    }
    return new NumberFormatValue(getIndex(), ((Double)getValues().get(paramInt)).doubleValue(), getFormatCodeAt(paramInt));
  }
  
  final void setFormatCodes(ArrayList<ChartDataLevel> paramArrayList)
  {
    this.formatCodes = paramArrayList;
  }
  
  final String getFormatCodeAt(int paramInt)
  {
    // Gives null when no levels are set or the level list is shorter than the position.
    if ((this.formatCodes != null) && (this.formatCodes.size() > paramInt)) {
      return this.formatCodes.get(paramInt).getFormatCode();
    }
    return null;
  }
  
  @Override
  final String getText()
  {
    return NumberFormatValue.formatValue(getValue(), 1.0D, getFormatCodeAt(0));
  }
  
  @Override
  final float getFloatValue()
  {
    return (float)getValue();
  }
  
  @Override
  final double getValue()
  {
    // Reads position 0, so the value list must not be empty; a null there reads as 0.
    if (getValues().get(0) != null) {
      return ((Double)getValues().get(0)).doubleValue();
    }
    return 0.0D;
  }
  
  @Override
  final boolean isPlaceholder()
  {
    return AxisFormats.isDateFormat(getFormatCodeAt(0));
  }
  
  private ArrayList<ChartDataLevel> formatCodes;
}
