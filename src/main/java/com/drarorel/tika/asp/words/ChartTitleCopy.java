/*
 * Title subclass whose deepClone first makes a field-by-field copy through Object.clone and then
 * lets copyComplexPropertiesTo copy the nested properties into that copy.
 */
package com.drarorel.tika.asp.words;

final class ChartTitleCopy extends ChartTitle implements Cloneable
{
	ChartTitleCopy(TitleContainer context)
	{
		super(context);
	}

	final @Override ChartTitle deepClone()
	{
		ChartTitleCopy ct = (ChartTitleCopy)memberwiseClone();

		copyComplexPropertiesTo(ct);
		return ct;
	}

	@Override
	protected final Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e); //never happens
		}
	}
}
