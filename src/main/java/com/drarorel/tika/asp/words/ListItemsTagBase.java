/*
 * Holds the list-item collection for list-style tags, and makes copy give each clone its own deep
 * copy of that collection so that edits to one tag's items never reach another.
 */
package com.drarorel.tika.asp.words;

abstract class ListItemsTagBase extends StructuredTagBase implements Cloneable
{
	/**
      Provides access to list items collection of the structured document tag.
     */
	final SdtListItemCollection getListItems()
	{
		return listItems;
	}

	@Override
	final StructuredTagBase copy()
	{
		ListItemsTagBase listTag = (ListItemsTagBase) memberwiseClone();
		// memberwiseClone relies on Object.clone, which copies only the reference; without this
		// line the clone and the original would share one collection.
		listTag.listItems = listItems.deepCopy();

		return listTag;
	}

	private SdtListItemCollection listItems = new SdtListItemCollection();
	
	@Override
	protected final Object memberwiseClone()
	{
		try
		{
			return super.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
