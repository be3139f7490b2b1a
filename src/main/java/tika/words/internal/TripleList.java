/*
 * LongTable with three columns per row. Values are read and written by row and column, and all of
 * them can be summed as floats.
 */
package tika.words.internal;

public final class TripleList extends LongTable
{
	public TripleList()
	{
		super(3);
	}

	public final void copyFrom(TripleList other, int i) 
	{
		addTriple(other.get(i, 0), other.get(i, 1), other.get(i, 2));
	}

	private void addTriple(long a, long b, long c)
	{
		add(a);
		add(b);
		add(c);
	}

	public final void setTriple(int i, long a, long b, long c)
	{
		// An index equal to the count appends a new row, and any other index overwrites that row
		// in place, so rows grow one at a time.
		if (i == getCount())
		{
			addTriple(a, b, c);
			return;
		}
		set(i, 0, a);
		set(i, 1, b);
		set(i, 2, c);
	}

	public final void setFirst(int i, long value)
	{
		set(i, 0, value);
	}

	public final void setSecond(int i, long value)
	{
		set(i, 1, value);
	}

	public final void setThird(int i, long value)
	{
		set(i, 2, value);
	}

	public final long getFirst(int i)
	{
		return get(i, 0);
	}

	public final long getSecond(int i)
	{
		return get(i, 1);
	}

	public final long getThird(int i)
	{
		return get(i, 2);
	}

	private float tripleSum(int i)
	{
		return Checks.sumOf(get(i, 0), get(i, 1), get(i, 2));
	}

	/**
	 * Adds each row's Checks.sumOf total as a float and returns 0 for an empty table.
	 */
	public final float sum()
	{
		float total = 0.0F;
		for (int i = 0; i < getCount(); i++)
		{
			total += tripleSum(i);
		}
		return total;
	}
}
