/*
 * Converts DataView values the other way round from the table adapter: wrapSource passes the view
 * through, and unwrapSource swaps it for its getTable() result.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataView;

final class DataViewAdapter implements Converter
{
	@Override
	public final boolean isAssignable(final Class clazz)
	{
		return DataView.class.isAssignableFrom(clazz);
	}

	@Override
	public final Object wrapSource(final Object o)
	{
		return o;
	}

	@Override
	public final Object unwrapSource(final Object o)
	{
		return ((DataView)o).getTable();
	}

	private DataViewAdapter()
	{
	}

	static DataViewAdapter INSTANCE = new DataViewAdapter();
}
