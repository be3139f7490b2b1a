package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 Represents a collection of list items in a combo box or drop-down list structured document tag.
 */
public class SdtListItemCollection implements Cloneable, Iterable<SdtListItem>
{
	/**
	 Initializes a new instance of this class.
	 */
	SdtListItemCollection()
	{
		// Package-private: collections are created by the owning tag, not by callers.
		mItems = new ArrayList<SdtListItem>();
	}

	/**
	 Returns an iterator over all elements of the collection.
	 */
	@Override
	public Iterator<SdtListItem> iterator()
	{
		return mItems.iterator();
	}

	/**
	 Adds a list item to the end of this list items collection.
	 @param item The list item to add.
	 */
	public void add(SdtListItem item)
	{
		NodeUtils.addToList(mItems, item);
	}

	/**
	 Removes the item at the specified index.
	 @param index The index of the item to remove.
	 */
	public void removeAt(int index)
	{
		mItems.remove(index);
		if (index == mSelectedIndex)
			mSelectedIndex = -1;
		else if (index < mSelectedIndex)
			mSelectedIndex--;
	}

	/**
	 Removes all list items from this collection.
	 */
	public void clear()
	{
		mItems.clear();
		mSelectedIndex = -1;
	}

	/**
	 Creates a deep copy of this collection.
	 @return A new collection with all list items copied from this collection.
	 */
	final SdtListItemCollection deepCopy()
	{
		// The memberwise clone keeps mSelectedIndex and mLastValue but shares the source list. A
		// fresh list must be assigned before adding, or the copies would be appended to the source
		// collection.
		SdtListItemCollection dstColl = (SdtListItemCollection)memberwiseClone();
		dstColl.mItems = new ArrayList<SdtListItem>(mItems.size());

		// Order is kept, so the copied selected index still points at the matching item.
		for (int i = 0; i < mItems.size(); i++)
			dstColl.add(get(i).copy());

		return dstColl;
	}

	/**
	 Finds an index of an item with specified value.
	 @param value The value of the item.
	 @return The index of the item or -1 if the item is not found.
	 */
	final int indexOfValue(String value)
	{
		for (int i = 0; i < getCount(); i++)
		{
			// Returns the first match only, so with duplicate values later items are never found.
			if (MessageFormatter.areEqual(get(i).getValue(), value))
				return i;
		}
		return -1;
	}

	/**
	 Gets a value indicating the selected item of this collection.
	 */
	public SdtListItem getSelectedValue()
	{
		// -1 is the only "no selection" marker.
		return mSelectedIndex != -1 ? get(mSelectedIndex) : null;
	}

	/**
	 Sets the selected item of this collection.
	 @param value
	 */
	public void setSelectedValue(SdtListItem value)
	{
		// Passing null clears the selection instead of failing.
		if (value == null)
		{
			mSelectedIndex = -1;
			return;
		}
		// SdtListItem does not override equals, so contains and indexOf compare identity. Only an
		// instance held by this collection can be selected; an equal-looking new item throws.
		if (mItems.contains(value))
			mSelectedIndex = mItems.indexOf(value);
		else
			throw new IllegalArgumentException("Can not find such LastValue in this collection.");
	}

	/**
	 Gets the last selected value.
	 */
	final String getLastValue()
	{
		return mLastValue;
	}

	final void setLastValue(String lastValue)
	{
		mLastValue = lastValue;
	}

	/**
	 Gets the list item at the specified index.
	 @param index
	 @return The <see cref="SdtListItem"/> found at the index.
	 */
	public SdtListItem get(int index)
	{
		return mItems.get(index);
	}

	/**
	 Gets the number of items in this collection.
	 */
	public int getCount()
	{
		return mItems.size();
	}

	/**
	 Gets the selected index.
	 */
	final int getSelectedIndex()
	{
		return mSelectedIndex;
	}

	/**
	 The selected index, or -1 if no item is selected.
	 */
	private int mSelectedIndex = -1;

	/**
	 The collection of items.
	 */
	private ArrayList<SdtListItem> mItems;

	/**
	 The value that was last selected.
	 */
	private String mLastValue;

	protected Object memberwiseClone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
