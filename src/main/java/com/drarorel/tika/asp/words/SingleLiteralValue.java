/*
 * Point list of text labels whose numeric value is always its index plus one, whatever the stored
 * strings.
 */
package com.drarorel.tika.asp.words;

final class SingleLiteralValue
  extends ValueListBase
{
  SingleLiteralValue(int paramInt)
  {
    super(paramInt, 3);
  }
  
  @Override
  final ChartValuePoint withSize(int paramInt)
  {
    if ((paramInt < 0) || (paramInt >= getValues().size()) || (getValues().get(paramInt) == null)) {
      // Missing or null positions give a constant point valued index + 1; stored ones give a
      // NumberedLabel with the cast string.
      return new ConstantDataPoint(getIndex(), getIndex() + 1);
    }
    return new NumberedLabel(getIndex(), (String)getValues().get(paramInt));
  }
  
  @Override
  final String getText()
  {
    // Returns the first string, so the list must not be empty.
    return (String)getValues().get(0);
  }
  
  @Override
  final float getFloatValue()
  {
    return getIndex() + 1;
  }
  
  @Override
  final double getValue()
  {
    return getIndex() + 1;
  }
  
  @Override
  final boolean isPlaceholder()
  {
    return false;
  }
}
