/*
 * Lets a DataTable stand in as its rows: wrapSource returns getRows(), unwrapSource hands its
 * argument back unchanged, and INSTANCE is the one shared converter.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataTable;

final class DataTableAdapter implements Converter
{
	@Override
	public final boolean isAssignable(final Class clazz)
	{
		return DataTable.class.isAssignableFrom(clazz);
	}

	@Override
	public final Object wrapSource(final Object o)
	{
		return ((DataTable)o).getRows();
	}

	@Override
	public final Object unwrapSource(final Object o)
	{
		return o;
	}

	private DataTableAdapter()
	{
	}

	static DataTableAdapter INSTANCE = new DataTableAdapter();
}
