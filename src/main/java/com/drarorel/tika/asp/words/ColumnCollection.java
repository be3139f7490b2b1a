/*
 * Keeps an ordered list of text columns that can be resized, deep-cloned as a complex attribute,
 * and compared by each column's width and space after. setCount appends new columns or drops the
 * last ones until the size matches. deepCloneComplexAttr clones the object, then gives the clone
 * its own list filled with a copy of each column.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

class ColumnCollection implements ComplexAttributeHolder, Cloneable
{
	
	/**
	 * Growing appends default columns, and shrinking always removes from the end, so columns below
	 * count keep their settings; e.g. 3 columns set to 1 removes index 2, then index 1.
	 */
	final void setCount(int count)
	{
		while (columns.size() < count)
			addColumn(new TextColumn());
		
		while (columns.size() > count)
			this.removeAt(columns.size() - 1);
	}
	
	final void addColumn(TextColumn value)
	{
		NodeUtils.add(columns, value);
	}
	
	final void removeAt(int index)
	{
		columns.remove(index);
	}
	
	final int getCount()
	{
		return columns.size();
	}
	
	final TextColumn get(int index)
	{
		return columns.get(index);
	}
	
	@Override
	@ReservedForInternalUse
	@Deprecated
	public boolean isInheritedComplexAttr()
	{
		return false;
	}
	
	@Override
	public ComplexAttributeHolder deepCloneComplexAttr()
	{
		ColumnCollection c = (ColumnCollection) memberwiseClone();
		// The memberwise clone still points at the source list, so it is replaced before copies
		// are added; without this the two holders would share and mutate one list.
		c.columns = new java.util.ArrayList<TextColumn>();
		
		for (TextColumn col : columns)
		{
			TextColumn copy = col.copy();
			NodeUtils.add(c.columns, copy);
		}
		return c;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (NodeUtils.referenceEquals(null, obj))
			return false;
		if (NodeUtils.referenceEquals(this, obj))
			return true;
		if (obj.getClass() != getClass())
			return false;

		ColumnCollection other = (ColumnCollection) obj;
		if (columns.size() != other.columns.size())
			return false;

		// Columns are compared pairwise by position, so the same columns in another order are
		// unequal.
		for (int i = 0; i < columns.size(); i++)
		{
			boolean fltEqual = DoubleUtil.areEqual(get(i).getWidth(), other.get(i).getWidth()) &&
						  DoubleUtil.areEqual(get(i).getSpaceAfter(), other.get(i).getSpaceAfter());
			if (!fltEqual)
				return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = 0;
		for (int i = 0; i < columns.size(); i++)
		{
			// Each column adds its width in twips times 397 to the running hash, then XORs in its
			// space after in twips.
			hash = hash + get(i).getWidthTwips() * 397;
			hash = get(i).getSpaceAfterTwips() ^ hash;
		}

		return hash;
	}

	private java.util.ArrayList<TextColumn> columns = new ArrayList<TextColumn>();
	
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
