/*
 * Keeps table column properties in insertion order for iteration and indexing. It answers whether
 * every relative width is given and what the widths add up to, and Integer.MIN_VALUE marks an
 * unspecified width in both questions.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;
import java.util.Iterator;

final class TableColumnList implements Iterable<TableColumnProperties>
{
	/**
	 * False when any column's relative width is unspecified, which is marked by Integer.MIN_VALUE.
	 */
	final boolean isComplete()
	{
		for (TableColumnProperties col : mItems)
		{
			if (col.getRelWidth() == Integer.MIN_VALUE)
				return false;
		}

		return true;
	}

	/**
	 * Sum of the relative widths, for example 30 + 70 = 100. Returns Integer.MIN_VALUE as soon as
	 * any width is unspecified.
	 */
	final int sumValues()
	{
		// An empty list sums to 0, and isComplete is true for it.
		int valueSum = 0;

		for (TableColumnProperties col : mItems)
		{
			// If any one of the values is unspecified return
			// MIN_VALUE.
			if (col.getRelWidth() == Integer.MIN_VALUE)
				return Integer.MIN_VALUE;

			valueSum += col.getRelWidth();
		}

		return valueSum;
	}

	@Override
	public final Iterator<TableColumnProperties> iterator()
	{
		return mItems.iterator();
	}

	final void add(TableColumnProperties col)
	{
		com.drarorel.tika.asp.words.internal.NodeUtils.add(mItems, col);
	}

	final TableColumnProperties get(int index)
	{
		return mItems.get(index);
	}

	final int getCount()
	{
		return mItems.size();
	}

	private ArrayList<TableColumnProperties> mItems = new ArrayList<TableColumnProperties>();
}
