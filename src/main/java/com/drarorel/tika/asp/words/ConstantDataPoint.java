/*
 * Chart data point that holds a fixed double value and a visibility flag. It passes 0 to the base
 * constructor, reports empty text, is never a placeholder, and narrows the value to float when
 * asked for it.
 */
package com.drarorel.tika.asp.words;

final class ConstantDataPoint extends ChartValuePoint
{
	ConstantDataPoint(int index, double value)
	{
		this(index, value, true);
	}

	ConstantDataPoint(int index, double value, boolean isVisible)
	{
		super(index, 0);
		this.value = value;
		visible = isVisible;
	}

	final @Override String getText()
	{
		return "";
	}
	final @Override float getFloatValue()
	{
		return (float)value;
	}

	final @Override double getValue()
	{
		return value;
	}

	final @Override boolean isPlaceholder()
	{
		return false;
	}

	final @Override boolean isVisible()
	{
		return visible;
	}

	private double value;
	private boolean visible;
}
