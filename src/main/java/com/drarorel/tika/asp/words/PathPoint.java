/*
 * Represents a path vertex as one packed long coordinate plus an integer kind, with equality and
 * hashing taken over both.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.NodeUtils;

class PathPoint 
{
	/**
	 * Kind defaults to 0.
	 */
	PathPoint(long packedCoords)
	{
		this(packedCoords, 0);
	}
	
    PathPoint(long packedValue, int pointType)
    {
    	this.packedCoords = packedValue;
    	this.kind = pointType;
    }
    
    private long packedCoords = 0L;
    private int kind;

    final int getKind()
    {
        return kind;
    }
    
    final void setKind(int kind)
    {
    	this.kind = kind;
    }
    
    final long getPackedCoords() { return packedCoords; }
    
    final void setPackedCoords(long packedValue) { packedCoords = packedValue; }

	@Override
	public boolean equals(Object obj) 
	{
        // Null yields false before getClass is reached, and the exact class test means a subclass
        // instance never equals a PathPoint.
        if (NodeUtils.referenceEquals((PathPoint)null, obj)) return false;
        else if (NodeUtils.referenceEquals(this, obj)) return true;
        else if (obj.getClass() != PathPoint.class) return false;
        else return equalsOther((PathPoint)obj);
	}

    private boolean equalsOther(PathPoint other)
    {
        if (NodeUtils.referenceEquals((PathPoint)null, other)) return false;
        else if (NodeUtils.referenceEquals(this, other)) return true;
        else if (NodeUtils.objectsEqual(other.kind, kind) && FixedPoint.areEqual(other.packedCoords, packedCoords)) return true;
        else
            return false;
    }

	@Override
	public int hashCode() 
	{
		// Folds the coordinate's high and low 32-bit halves together by XOR and mixes in kind
		// multiplied by 397.
		return (kind * 397) ^ (int)(packedCoords ^ (packedCoords >>> 32));
	}
	
	@Override
    public String toString() 
	{
		// X is the low 32 bits reinterpreted as float bits, while Y comes from FixedPoint.getY.
		int lo = (int)packedCoords;
        return Integer.toString(kind) + ":{X=" + Float.intBitsToFloat(lo) + ", Y=" + FixedPoint.getY(packedCoords) + "}";
    }
}
