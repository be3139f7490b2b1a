/*
 * Orders RangePair objects by origin time, latest first, by taking the sign of y's time minus x's
 * time.
 */
package tika.words.internal;

import java.util.Comparator;

public final class DescendingTimeComparator implements Comparator
{
	private static int compareTimes(RangePair x, RangePair y)
	{
		long diff = y.origin.time - x.origin.time;

		if (diff > 0)
		{
			return(1);
		}
		else if (diff < 0)
		{
			return(-1);
		}
		else
		{
			return(0);
		}
	}

	@Override
	public final int compare(Object x, Object y)
	{
		return(compareTimes((RangePair) x, (RangePair) y));
	}
}
