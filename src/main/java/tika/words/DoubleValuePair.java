package tika.words;

/**
 * Represents a union of a double value and null.
 */
final class DoubleValuePair
{
	/**
	 * Gets the 0-th value.
	 */
	final double getFirstValue()
	{
		// Returns 0 when unset, so use hasFirstValue to tell unset from 0.
		if (hasFirstValue())
			return (Double)firstValue;
		return 0;
	}

	/**
	 * Sets the 0-th value.
	 */
	final void setFirstValue(double value)
	{
		// The value is boxed, so hasFirstValue is true from then on. Nothing here unsets it.
		firstValue = value;
	}

	/**
	 * Gets the 1-st value.
	 */
	final double getSecondValue()
	{
		// Returns 0 when unset, so use hasSecondValue to tell unset from 0.
		if (hasSecondValue())
			return (Double)secondValue;
		return 0;
	}

	/**
	 * Sets the 1-st value.
	 */
	final void setSecondValue(double value)
	{
		secondValue = value;
	}

	/**
	 * Returns true if the 0-th value is set.
	 */
	final boolean hasFirstValue()
	{
		if (firstValue != null)
            return true;
        else
            return false;
    }

	/**
	 * Returns true if the 1-st value is set.
	 */
	final boolean hasSecondValue()
	{
		if (secondValue != null)
            return true;
        else
            return false;
    }

	private Object firstValue;
	private Object secondValue;
}
