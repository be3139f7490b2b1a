/*
 * CSS value of type 3 that holds a plain number and writes it back through the number formatter.
 */
package tika.words;

class NumberValue extends CssValue
{
	NumberValue(double value)
	{
		super(3, value);

		this.value = value;
	}

	@Override
	final void appendTo(StringBuilder resultBuffer)
	{
		tika.words.internal.CollectionUtil.append(resultBuffer, tika.words.internal.NumberParser.formatNumber(value));
	}
	private double value;

	@Override
	final double getValue()
	{
		return this.value;
	}

	final double getRoundedValue()
	{
		// Passes the value through unitNumberTerm with code 6, then rounds the result with
		// roundTo(4).
		return CssValueParser.unitNumberTerm(this.value, 6).roundTo(4);
	}
}
