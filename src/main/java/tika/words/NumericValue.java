/*
 * Holds one double, defaulting to 1.0; copy returns an Object.clone of it and rethrows the checked
 * clone failure as IllegalStateException.
 */
package tika.words;

class NumericValue extends Copyable implements Cloneable
{
	NumericValue()
	{
		this(1.0);
	}

	NumericValue(double value)
	{
		this.value = value;
	}

	@Override
	final Copyable copy()
	{
		return (NumericValue)memberwiseClone();
	}

	final double getValue()
	{
		return this.value;
	}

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

	private double value;
}
