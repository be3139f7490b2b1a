/*
 * A Resolver that ignores its entries and key name and always returns one fixed index. fromBoolean
 * shares two instances: true gives index 1 and false gives index 0.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public final class FixedIndexSelector implements Resolver
{
	private FixedIndexSelector(int index)
	{
		m_index = index;
	}

	public static Resolver fromBoolean(boolean value)
	{
		return value ? oneSelector : zeroSelector;
	}

	@Override
	public final int resolve(ArrayList<MergeValue> entries, String keyName)
	{
		return m_index;
	}

	private int m_index;

	private static Resolver zeroSelector = new FixedIndexSelector(0);
	private static Resolver oneSelector = new FixedIndexSelector(1);
}
