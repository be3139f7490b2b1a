/*
 * Holds one gradient stop, a colour plus a position, and converts it to a GradientStop by
 * resolving the colour against the given contexts. Entries sort by position and break ties by an
 * index the caller sets, while equality and hashing use only colour and position. The colour is
 * created on first access as a HexColorSpec when none was set.
 */
package com.drarorel.tika.asp.words;

import static com.drarorel.tika.asp.words.internal.NodeUtils.areEqual;
import static com.drarorel.tika.asp.words.internal.NodeUtils.compareDoubles;
import static com.drarorel.tika.asp.words.internal.NodeUtils.compareInts;
import static com.drarorel.tika.asp.words.internal.NodeUtils.isSameClass;

import static com.drarorel.tika.asp.words.internal.HashUtil.hashDouble;

import com.drarorel.tika.asp.words.internal.GradientStop;

final class PositionedEntry
	implements Comparable
{
	PositionedEntry() {}
	
	PositionedEntry(final double position, final DmlColor shapeFormat)
	{super();setPosition(position);setShapeFormat(shapeFormat);}
	
	/**
	 * Ties on position fall back to index; two stops at 0.5 with indexes 2 and 1 sort the index-1
	 * stop first.
	 */
	private int compareByPosition(final PositionedEntry rhs)
	{
		if (rhs == null) throw new NullPointerException("obj");
		else
		{
			final int compared;
			if ((compared = compareDoubles(position, rhs.position)) == 0)
				return compareInts(index, rhs.index);
			else return compared;
		}
	}
	
	@Override
	public final int compareTo(final Object obj)
	{return compareByPosition((PositionedEntry)obj);}
	
	/**
	 * Only colour and position are copied, so the copy's index stays at its default of 0 until
	 * setIndex is called.
	 */
	public final PositionedEntry copy()
	{
		final PositionedEntry newInstance = new PositionedEntry();
		newInstance.shapeFormat = getShapeFormat().copy();
		newInstance.position = position;
		return newInstance;
	}
	
	@Override
	public final boolean equals(final Object obj)
	{
		if (obj == this) return true;
		else if (!isSameClass(this, obj)) return false;
		else
		{
			final PositionedEntry entry;
			// Index plays no part in equality, so two entries can be equal while compareTo orders
			// them by index.
			if (areEqual((entry = (PositionedEntry)obj).getShapeFormat(), getShapeFormat()) &&
					com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(entry.position, position))
				return true;
			else return false;
		}
	}
	
	@Override
	public final int hashCode()
	{return 0 ^ getShapeFormat().hashCode() ^ hashDouble(position);}
	
	/**
	 * The stored double position is narrowed to float for the stop.
	 */
	final GradientStop toShapeBox(final ColorContext colorContext,
			final ElementContext elementContext)
	{return new GradientStop(getShapeFormat().resolve(colorContext, elementContext), (float)position);}
	
	/**
	 * The caller's position replaces the stored one, which is left unchanged.
	 */
	final GradientStop toPositionedBox(final float position, final ColorContext colorContext,
			final ElementContext elementContext)
	{return new GradientStop(getShapeFormat().resolve(colorContext, elementContext), position);}
	
	final DmlColor getShapeFormat()
	{
		// A getter with a side effect: the first call on an empty entry stores a new HexColorSpec,
		// and later calls return that same object.
		if (shapeFormat != null) return shapeFormat;
		else return shapeFormat = new HexColorSpec();
	}
	
	final void setShapeFormat(final DmlColor shapeFormat)
	{this.shapeFormat = shapeFormat;}
	
	private DmlColor shapeFormat;
	
	final double getPosition() {return position;}
	
	final void setPosition(final double position) {this.position = position;}
	
	/**
	 * The index is read only by compareByPosition, as the tie-breaker for equal positions.
	 */
	final void setIndex(final int i) {index = i;}
	
	private double position;
	private int index;
}
