/*
 * Holds SpanEntity items, optionally from a range of another list, plus a read-only flag that is
 * false when only a direction is given.
 */
package tika.words;

import java.util.ArrayList;

final class FlaggedList extends IterableList<SpanEntity>
{
	FlaggedList(ArrayList<SpanEntity> source, int startIndex, int endIndex, boolean reverse, boolean flag)
	{
		super(source, startIndex, endIndex, reverse);
		this.flag = flag;
	}

	FlaggedList(boolean reverse)
	{
		super(reverse);
		flag = false;
	}

	// #region Properties

	private boolean flag;

	final boolean getFlag()
	{
		return flag;
	}

	// #endregion
}
