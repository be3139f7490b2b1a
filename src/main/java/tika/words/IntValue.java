/*
 * Wraps an int with value equality: equal only when both objects are exactly IntValue with the
 * same int, hashed as the int itself and printed through NumberParser.formatInt.
 */
package tika.words;

class IntValue extends ValueBase
{
	IntValue(int num)
	{
		value = num;
	}

	private boolean sameValue(IntValue other)
	{
		boolean ret = this.value == other.value;
		return ret;
	}

    @Override
	public boolean equals(Object obj)
	{
        if (tika.words.internal.CollectionUtil.referenceEquals(null, obj))
            return false;

        if (tika.words.internal.CollectionUtil.referenceEquals(this, obj))
			return true;

        // Exact class test, so a subclass instance never counts as equal here.
        if (obj.getClass() != IntValue.class)
			return false;

		boolean ret = sameValue((IntValue)obj);
		return ret;
	}

    @Override
	public int hashCode()
	{
		int ret;
		ret = this.value;
		return ret;
	}

    @Override
	public String toString()
	{
		String ret;
		ret = tika.words.internal.NumberParser.formatInt(this.value);
		return ret;
	}

	private int value;
}
