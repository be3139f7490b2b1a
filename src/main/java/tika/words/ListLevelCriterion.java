/*
 * A list-level criterion on the start number: a state whose start is set matches only when this
 * level equals its current number plus one (level 3 matches current number 2), and apply writes
 * the level as the current number only when no start is set.
 */
package tika.words;

// Criterion on the start number of a list level.
final class ListLevelCriterion implements LevelStateCriterion
{
	ListLevelCriterion(int level)
	{
		this.level = level;
	}

	@Override
	public final boolean matches(ListLevelState2 state)
	{
		if (state.isStartAtSet() && level != state.getCurrentNumber() + 1)
			return false;
		else
			return true;
	}

	@Override
	public final void apply(ListLevelState2 state)
	{
		if (!state.isStartAtSet())
			state.setCurrentNumber(this.level);
	}

	private int level;
}
