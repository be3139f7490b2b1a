/*
 * Holds one point as a long of packed coordinates plus an int index, with equality on both;
 * toString reads X as the float in the low 32 bits and Y through CoordPacking.unpackY.
 */
package tika.words;

import tika.words.internal.CommonUtils;
import tika.words.internal.CoordPacking;

class PackedPoint
{
	PackedPoint(long coords)
	{
		this(coords, 0);
	}
	
	PackedPoint(long coords, int index)
	{
		this.coords = coords;
		this.index = index;
	}

	final int getIndex()
	{
		return index;
	}
	
	final void setIndex(int index)
	{
		this.index = index;
	}

	final long getCoords()
	{
		return coords;
	}

	final void setCoords(long coords)
	{
		this.coords = coords;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (CommonUtils.referenceEquals(null, obj)) return false;

		if (CommonUtils.referenceEquals(this, obj)) return true;

		// Comparing exact classes means a subclass instance is never equal to a PackedPoint.
		if (obj.getClass() != PackedPoint.class) return false;

		return isSameAs((PackedPoint)obj);
	}

	private boolean isSameAs(PackedPoint obj)
	{
		if (CommonUtils.referenceEquals(null, obj)) return false;

		if (CommonUtils.referenceEquals(this, obj)) return true;

		if (CommonUtils.objectEquals(Integer.valueOf(obj.index), Integer.valueOf(index)) && CoordPacking.isEqualPacked(obj.getCoords(), coords))
			return true;

		return false;
	}

	@Override
	public int hashCode()
	{
		// Folds the high and low halves of the packed long into an int and mixes in the index
		// scaled by 397.
		return index * 397 ^ (int)(coords ^ (coords >>> 32));
	}

	@Override
	public String toString()
	{
		return IntFormatter.toString(index) + ":{X=" + Float.intBitsToFloat((int)coords) +
				", Y=" + CoordPacking.unpackY(coords) + "}";
	}

	private long coords = 0L;

	private int index;
}
