/*
 * Matches level states with no start set or whose indent value equals listId, and gives unset
 * states that id.
 */
package com.drarorel.tika.asp.words;

final class ListIdFilter implements CollectionFilter
{
	private int listId;

	ListIdFilter(int listId)
	{
		this.listId = listId;
	}

	@Override
	public final boolean accepts(ListLevelState state)
	{
		return !state.isStartSet() || listId == state.getIndentValue();
	}

	@Override
	public final void apply(ListLevelState levelState)
	{
		if (!levelState.isStartSet())
			levelState.setIndentValue(listId);
	}
}
