/*
 * Chart value point for one number with a format code and a divisor scale that is 1.0 unless
 * given. The text comes from formatValue on first use and is cached; the format code is normalized
 * through FormatCodeHelper while the raw code is kept as the source code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil;

class NumberFormatValue
  extends ChartValuePoint
{
  /**
   * Empty means not yet formatted; getText fills it.
   */
  private String cachedText = "";
  
  NumberFormatValue(int paramInt1, double paramDouble, String paramString)
  {
    this(paramInt1, paramDouble, paramString, 1.0D);
  }
  
  NumberFormatValue(int paramInt1, double paramDouble1, String paramString, double paramDouble2)
  {
    super(paramInt1, 2);
    this.value = paramDouble1;
    setSourceFormatCode(paramString);
    this.scale = paramDouble2;
  }
  
  final void setScale(double paramDouble)
  {
    this.scale = paramDouble;
  }
  
  private double value;
  private String formatCode;
  private String sourceFormatCode;
  
  static String formatValue(double paramDouble1, double paramDouble2, String paramString)
  {
    if (Double.isNaN(paramDouble1)) {
      return "#N/A";
    }
    // The scale divides the value, e.g. 1500 with scale 1000 formats as 1.5.
    double scaledValue = paramDouble1 / paramDouble2;
    if (FormatCodeHelper.isGeneralFormat(paramString)) {
      // General format prints plain numbers with magnitude from 1E-7 up to about 1E9 and uses
      // scientific notation outside that band, except that zero stays plain; e.g. 5E9 becomes
      // scientific.
      return (Math.abs(scaledValue) < 1.0E-7D) || (Math.abs(scaledValue) > 9.9999999999E08D) ? DoubleUtil.isZero(scaledValue) ? IntParser.formatDouble(scaledValue) : com.drarorel.tika.asp.words.internal.NodeUtils.toScientificString(scaledValue) : IntParser.formatDouble(scaledValue);
    }
    // Date formats read the unscaled value as a date serial; other codes format the scaled value.
    return AxisFormats.isDateFormat(paramString) ? formatFraction(paramDouble1, paramString) : AxisFormats.formatNumber(scaledValue, paramString);
  }
  
  private static String formatFraction(double paramDouble, String paramString)
  {
    // Negative serials give empty text.
    if (paramDouble < 0.0D) {
      return "";
    }
    DateValue localDateValue = AxisFormats.dateFromSerial(paramDouble);
    return AxisFormats.formatDate(localDateValue, FormatCodeHelper.isGeneralFormat(paramString) ? IntParser.getDefaultDateFormat() : paramString);
  }
  
  @Override
  final String getText()
  {
    // An empty result, such as from a negative date serial, is formatted again on the next call.
    if (MessageFormatter.isNullOrEmpty(this.cachedText)) {
      this.cachedText = formatValue(this.value, this.scale, this.formatCode);
    }
    return this.cachedText;
  }
  
  @Override
  final float getFloatValue()
  {
    return (float)this.value;
  }
  
  @Override
  final boolean isPlaceholder()
  {
    // A date format marks the point as a placeholder.
    return AxisFormats.isDateFormat(this.formatCode);
  }
  
  @Override
  final double getValue()
  {
    return this.value;
  }
  
  private double scale;
  
  final String getFormatCode()
  {
    return this.formatCode;
  }
  
  final void setFormatCode(String paramString)
  {
    this.formatCode = FormatCodeHelper.normalizeFormatCode(paramString);
  }
  
  final String getSourceFormatCode()
  {
    return this.sourceFormatCode;
  }
  
  private void setSourceFormatCode(String paramString)
  {
    this.sourceFormatCode = paramString;
    // Goes through setFormatCode so the normalized code follows the raw one.
    setFormatCode(this.sourceFormatCode);
  }
}
