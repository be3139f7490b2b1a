/*
 * A list-level criterion on the number format: a state with a format set matches only when its
 * format equals this one under MessageFormatter.areEqual, and apply writes this format only when
 * none is set.
 */
package tika.words;

// Applies level formatting.
final class NumberFormatCriterion implements LevelStateCriterion
{
	NumberFormatCriterion(String numberFormat)
	{
		this.format = numberFormat;
	}

	@Override
	public final boolean matches(ListLevelState2 state)
	{
		if (state.isNumberFormatSet() && !tika.words.internal.MessageFormatter.areEqual(this.format, state.getNumberFormat()))
			return false;
		else
			return true;
	}

	@Override
	public final void apply(ListLevelState2 state)
	{
		if (!state.isNumberFormatSet())
			state.setNumberFormat(this.format);
	}

	private String format;
}
