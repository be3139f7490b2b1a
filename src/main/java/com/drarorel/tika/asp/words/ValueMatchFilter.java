/*
 * Filters list level states by an expected number. A level is accepted when it has no start value
 * set, or when its current number equals the expected one. apply changes only levels without a
 * start value, giving them the expected number as current.
 */
package com.drarorel.tika.asp.words;

final class ValueMatchFilter implements CollectionFilter
{
	ValueMatchFilter(int value)
	{
		expectedValue = value;
	}

	@Override
	public final boolean accepts(ListLevelState level)
	{
		// With an expected value of 3, a level with a start value and current number 3 is
		// accepted, and one with current number 2 is rejected.
		if (!level.isStartAtSet() || expectedValue == level.getCurrentNumber())
		{
			return true;
		}
		return false;
	}

	@Override
	public final void apply(ListLevelState level)
	{
		if (!level.isStartAtSet())
		{
			level.setCurrentNumber(expectedValue);
		}
	}

	private int expectedValue;
}
