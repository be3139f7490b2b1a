/*
 * Pair of ints, an id stored as row and a column, with value equality; EMPTY holds the smallest
 * int in both fields as a sentinel.
 */
package com.drarorel.tika.asp.words;

final class IntPair2
{
	private int row;
	private int column;
	public IntPair2()
	{
	}
	IntPair2(int id,int column)
	{
		this.row=id;
		this.column=column;
	}
	final int getId()
	{
		return row;
	}
	final int getColumn()
	{
		return column;
	}
	@Override
	public final boolean equals(Object obj)
	{
		if(obj==null||getClass()!=obj.getClass())
		{
			return false;
		}
		else
		{
			return equalsFields((IntPair2) obj);
		}
	}

	private boolean equalsFields(IntPair2 other)
	{
		return row==other.row&&column==other.column;
	}

	@Override
	public final int hashCode()
	{
		Integer nullable=row;
		int hashCode=nullable.hashCode();
		nullable=column;
		// The first field is multiplied by 397 before the XOR, so swapped pairs differ: (1,2)
		// gives 399 while (2,1) gives 795.
		return hashCode*397^nullable.hashCode();
	}
	public static boolean areEqual(IntPair2 p1, IntPair2 p2)
	{
        // Precondition: both arguments are non-null, since p1 is dereferenced directly and
        // equalsFields reads p2's fields.
        return p1.equalsFields(p2);
	}
	static IntPair2 EMPTY=new IntPair2(Integer.MIN_VALUE, Integer.MIN_VALUE);
}
