/*
 * Keeps resource entries in one list: add hands each item to CollectionUtil.addItem, and getItems
 * returns that same live list, not a copy.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

final class ChildEntryList
{
	// region PUBLIC METHODS

	final void add(ResourceEntry item)
	{
		CollectionUtil.addItem(items, item);
	}

	final ArrayList<ResourceEntry> getItems()
	{
		return items;
	}

	// endregion

	// region FIELDS

	private ArrayList<ResourceEntry> items = new ArrayList<ResourceEntry>();

	// endregion
}
