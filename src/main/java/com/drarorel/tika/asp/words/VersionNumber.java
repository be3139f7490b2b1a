/*
 * Holds an integer version with an optional sub value, where -1 marks no sub value, and compares
 * it with another VersionNumber under a numbered criterion.
 */
package com.drarorel.tika.asp.words;

/** A version number with an optional sub value. */
class VersionNumber extends ReferenceSpec
{
	/** Creates a new version with no sub value. */
	VersionNumber(int value)
	{
		this.value = value;
		subValue = -1;
	}

	/** Creates a new version with the sub value. */
	VersionNumber(int value, int subValue)
	{
		this.value = value;
		this.subValue = subValue;
	}

	private boolean hasSubValue()
	{
		return subValue >= 0;
	}

	@Override final boolean matches(ReferenceSpec refSpec, int criterion)
	{
		// A spec castTo can't turn into a VersionNumber never matches.
		VersionNumber other = com.drarorel.tika.asp.words.internal.NodeUtils.castTo(refSpec, VersionNumber.class);
		if (other == null) {return false;}

		int result = compareVersion(other);
		// Result is this version against the other: criterion 1 holds when this is greater, 3 when
		// it is less; other codes throw.
		switch (criterion)
		{
			case 0:
				return result == 0;
			case 1:
				return result > 0;
			case 2:
				return result >= 0;
			case 3:
				return result < 0;
			case 4:
				return result <= 0;
			default:
				throw new IllegalStateException();
		}
	}

	@Override public String toString()
	{
		String s = com.drarorel.tika.asp.words.internal.IntParser.formatInt(value);
		if (hasSubValue())
			s = com.drarorel.tika.asp.words.internal.MessageFormatter.concat(s, ("." + com.drarorel.tika.asp.words.internal.IntParser.formatInt(subValue)));

		return s;
	}

	private int compareVersion(VersionNumber refSpec)
	{
		int compare = com.drarorel.tika.asp.words.internal.NodeUtils.compareInts(value, refSpec.value);

		// Sub values count only when both sides have one, so 5 and 5.2 compare equal while 5.1 is
		// below 5.2.
		if (compare == 0 && hasSubValue() && refSpec.hasSubValue())
		{
			compare = com.drarorel.tika.asp.words.internal.NodeUtils.compareInts(subValue, refSpec.subValue);
		}

		return compare;
	}

	/** The major version. */
	private int value;

	/** The minor version. */
	private int subValue;
}
