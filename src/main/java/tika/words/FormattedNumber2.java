/*
 * A chart data point holding a number, a divisor and a format code. The constructor keeps the
 * source format text and stores its normalized form from CellFormat2.normalizeFormat. getText
 * formats on its first call and caches the result. formatValue returns general, scientific, date
 * or pattern-based text.
 */
package tika.words;

import tika.words.internal.DateTimeValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

class FormattedNumber2 extends DataPoint
{
	private double value;
	private String formatCode;
	private String formatText;
	private double divisor;
	@Override
	final String getText()
	{
		// The cache starts as "", so the first call formats; an empty result is recomputed on
		// every call.
		if (MessageFormatter.isNullOrEmpty(cachedText))
		{
			cachedText = formatValue(value, this.divisor, formatCode);
		}
		return cachedText;
	}
	@Override
	final float getScale()
	{
		return (float)value;
	}
	@Override
	final boolean isBlank()
	{
		FormattedNumber2 self = this;
		// Values shown with a time format count as blank.
		return ChartRenderUtil.isTimeFormat(formatCode);
	}
	/**
	 Gets the real numeric value.
	*/
	@Override
	final double getValue()
	{
		return this.value;
	}
	final String getFormatCode()
	{
		return formatCode;
	}
	/**
	 Sets internal format string.
	
	 @param value New value of property.
	*/
	final void setFormatCode(String value)
	{
		formatCode = CellFormat2.normalizeFormat(value);
	}
	/**
	 Gets source format string.
	*/
	final String getFormatText()
	{
		return formatText;
	}
	private void setFormatText(String value)
	{
		formatText = value;
		setFormatCode(formatText);
	}
	private String cachedText = "";
	
	FormattedNumber2(int anchor, double value, String formatCode)
	{
		// A divisor of 1.0 leaves the value unscaled.
		this(anchor, value, formatCode, 1.0);
	}
	FormattedNumber2(int anchor, double value, String formatCode, double divisor)
	{
		super(anchor, 2);
		this.value = value;
		setFormatText(formatCode);
		this.divisor = divisor;
	}
	final void setDivisor(double value)
	{
		this.divisor = value;
	}
	static String formatValue(double value, double divisor, String fmt)
	{
		if (Double.isNaN(value))
		{
			// NaN is shown as the "#N/A" error text.
			return "#N/A";
		}
		double actual = value / divisor;
		if (CellFormat2.isGeneralFormat(fmt))
		{
			// General text is used for zero and for magnitudes from 1e-07 up to 9.9999999999E08.
			// For example, 5e-8 and 2e9 come out in scientific form.
			if (!(Math.abs(actual) < 1e-07) && !(Math.abs(actual) > 9.9999999999E08) || MathUtil.isZero(actual))
			{
				return NumberParser.formatGeneral(actual);
			}
			return NumberParser.formatScientific(actual);
		}
		if (ChartRenderUtil.isTimeFormat(fmt))
		{
			// Dates use the undivided value.
			return formatDate(value, fmt);
		}
		return ChartRenderUtil.formatNumber(actual, fmt);
	}
	private static String formatDate(double value, String pattern)
	{
		if (value < 0)
		{
			// Negative serial numbers give empty text.
			return "";
		}
		DateTimeValue dt = ChartRenderUtil.selectNumberFormat(value);
		if (CellFormat2.isGeneralFormat(pattern))
		{
			// A general pattern is replaced with NumberParser's default pattern.
			pattern = NumberParser.defaultPattern();
		}
		return ChartRenderUtil.formatWithPattern(dt, pattern);
	}
}
