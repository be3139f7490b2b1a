/*
 * A list-level criterion on the number style: a state with a style set matches only when its style
 * equals this one, and apply writes this style only when the state has none.
 */
package tika.words;

// Applies level formatting.
final class NumberStyleCriterion implements LevelStateCriterion
{
	NumberStyleCriterion(int numberStyle)
	{
		this.numberStyle = numberStyle;
	}

	@Override
	public final boolean matches(ListLevelState2 state)
	{
		if (state.isNumberStyleSet() && this.numberStyle != state.getNumberStyle())
			return false;
		else
			return true;
	}

	@Override
	public final void apply(ListLevelState2 state)
	{
		if (!state.isNumberStyleSet())
			state.setNumberStyle(this.numberStyle);
	}

	private int numberStyle;
}
