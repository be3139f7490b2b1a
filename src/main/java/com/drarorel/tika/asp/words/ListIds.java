/*
 * Holds three integer arrays (ids, parent ids and child ids) plus an index, where -1 means no
 * index is set. Getters replace a null array with an empty one, so callers never see null. copyOf
 * makes a copy of the arrays under the same owner, and intern shares equal unfrozen instances
 * through the owner's listIdsPool, the same way the row-format class deduplicates.
 */
package com.drarorel.tika.asp.words;


final class ListIds
	extends PropertiesBase
{
	/**
	 * Empty arrays shared as the starting values of every new instance.
	 */
	private static int[] defaultIds = new int[0];
	private static int[] defaultParentIds = new int[0];
	private static int[] defaultChildIds = new int[0];
	private int[] ids = ListIds.defaultIds;
	private int[] parentIds = ListIds.defaultParentIds;
	private int[] childIds = ListIds.defaultChildIds;
	private int index = -1;

	public ListIds(LayoutPropertyPools docContext2, boolean calcHash)
	{
		super(docContext2);

		// Lets a caller compute the hash at construction; intern uses this for the owner-less
		// instance it creates from null.
		if (calcHash)
			hashCode();
	}

	@Override
	protected final void addHashFields()
	{
		addIntListHash(ids);
		// Each array is hashed with a different helper, and equals likewise uses intArraysMatch
		// only for childIds.
		addIntSequenceHash(parentIds);
		addIntArrayHash(childIds);
		addHashInt(index);
	}

	final int[] getParentIds()
	{
		if (null == parentIds)
			parentIds = new int[0];
		return parentIds;
	}

	final void setParentIds(int[] value)
	{
		checkNotFrozen();
		parentIds = value;
	}

	final int[] getChildIds()
	{
		if (null == childIds)
			childIds = new int[0];
		return childIds;
	}

	final void setChildIds(int[] value)
	{
		checkNotFrozen();
		childIds = value;
	}

	final int getCount()
	{
		return getIds().length;
	}

	final int[] getIds()
	{
		if (null == ids)
			ids = new int[0];
		return ids;
	}

	final void setIds(int[] value)
	{
		checkNotFrozen();
		ids = value;
	}

	final int getIndex()
	{
		return index;
	}

	final void setIndex(int value)
	{
		checkNotFrozen();
		index = value;
	}

	final boolean hasIndex()
	{
		return index >= 0;
	}

	static ListIds copyOf(ListIds formatAsString1)
	{
		ListIds formatAsString2 = new ListIds(formatAsString1.getOwner(), false);

		// Each array is sized and copied separately, so the copy shares no array with the source;
		// it stays unfrozen and can still be changed.
		formatAsString2.setIds(new int[formatAsString1.getIds().length]);
		System.arraycopy(formatAsString1.getIds(), 0, formatAsString2.getIds(), 0,
				formatAsString1.getIds().length);

		formatAsString2.setParentIds(new int[formatAsString1.getParentIds().length]);
		System.arraycopy(formatAsString1.getParentIds(), 0, formatAsString2
				.getParentIds(), 0, formatAsString1.getParentIds().length);

		formatAsString2.setChildIds(new int[formatAsString1.getChildIds().length]);
		System.arraycopy(formatAsString1.getChildIds(), 0, formatAsString2.getChildIds(), 0,
				formatAsString1.getChildIds().length);
		formatAsString2.setIndex(formatAsString1.index);
		return formatAsString2;
	}

	static ListIds intern(ListIds formatObj1)
	{
		ListIds listIds0 = formatObj1;
		// A null argument yields a fresh instance with no owner, which the next check returns
		// without pooling.
		if (listIds0 == null)
			listIds0 = new ListIds(null, true);
		if (null == listIds0.getOwner())
			return listIds0;
		if (listIds0.isFrozen())
			return listIds0;

		ListIds listIds1 = NodeUtils.get(listIds0.getOwner().listIdsPool, listIds0);
		if (listIds1 == null)
		{
			listIds1 = listIds0;
			NodeUtils.put(listIds0.getOwner().listIdsPool, listIds0, listIds1);
		}
		return listIds1;
	}

	@Override
	public final boolean equals(Object other)
	{
		if (other == this)
			return true;
		if (!isEquivalent(other))
			return false;
		ListIds listIds0 = (ListIds) other;
		return (index == listIds0.index 
				&& intArraysEqual(ids, listIds0.ids) 
				&& intArraysEqual(parentIds, listIds0.parentIds) 
				&& intArraysMatch(childIds, listIds0.childIds));
	}

	@Override
	public final int hashCode()
	{
		return super.hashCode();
	}
}
