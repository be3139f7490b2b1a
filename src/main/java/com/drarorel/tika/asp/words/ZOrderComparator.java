/*
 * Orders Transition objects by ascending index with nulls first; as a raw Comparator it throws
 * ClassCastException for other types.
 */
package com.drarorel.tika.asp.words;

import java.util.Comparator;

final class ZOrderComparator implements Comparator {

	@Override
	public final int compare(Object x, Object y)
	{
		return compareZOrder((Transition) x, 
				(Transition) y);
	}

	private static int compareZOrder(Transition x, Transition y)
	{
		if (x == null && y == null)
			return 0;
		
		if (x == null)
		{
			return -1;
		}
		
		if (y == null)
		{
			return 1;
		}

		x.getType();
		y.getType();
		
		// For example indices 3 and 5 give -2, so 3 sorts first.
		return x.getIndex() - y.getIndex();
	}

}
