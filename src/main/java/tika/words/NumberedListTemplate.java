/*
 * A list-level template whose isEmpty reports the flag given to its constructor; applying it looks
 * up the level state for the template's level number and strips unsupported properties from that
 * level.
 */
package tika.words;

final class NumberedListTemplate extends ListLevelBuilder
{
	NumberedListTemplate(ListTemplateKey listLevelKey, String listLabelPattern, boolean isEmpty)
	{
		super(listLevelKey, listLabelPattern);

		this.singleList = isEmpty;
	}

	@Override
	final void applyProperties(ListInfo listInfo)
	{
		ListLevelState2 levelState = listInfo.getLevelState(getListLevel3().getListLevelNumber());
		removeUnsupported(levelState.getListLevel().getProperties());
	}

	@Override
	final boolean isEmpty()
	{
		return this.singleList;
	}

	private boolean singleList;
}
