/*
 * A pair of FlaggedInt coordinates. Every constructor ends in the one that takes two FlaggedInt
 * values. The no-argument form packs (0, 0), the int pair is packed by NodeUtils.packInts, and the
 * long form splits its two halves, creating each coordinate with flag false. copy and toString
 * work on both coordinates.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class ShapePoint
{
	ShapePoint()
	{
		this(0L);
	}

	ShapePoint(int _x, int _y)
	{
		this(NodeUtils.packInts(_x, _y));
	}

	/**
	 * The low 32 bits are X and the high 32 bits are Y; e.g. 0x0000000500000003 gives X 3, Y 5.
	 */
	ShapePoint(long _packed)
	{
		// The int casts keep 32 bits each, so a negative Y survives the shift. For example,
		// 0xFFFFFFFF00000000 gives X 0 and Y -1.
		this(new FlaggedInt((int)_packed, false), new FlaggedInt((int)(_packed >> 32), false));
	}

	/**
	 * Stores the given values by reference, so changes to them show through this point.
	 */
	ShapePoint(FlaggedInt _xCoord, FlaggedInt _yCoord)
	{
		this._xCoord = _xCoord;
		this._yCoord = _yCoord;
	}

	final FlaggedInt getX()
	{
		return _xCoord;
	}

	final FlaggedInt getY()
	{
		return _yCoord;
	}

	/**
	 * Copies both coordinates, so the copy never shares them with this point.
	 */
	final ShapePoint copy()
	{
		return new ShapePoint(_xCoord.copy(), _yCoord.copy());
	}

	@Override
	public final String toString()
	{
		return MessageFormatter.format("X:{0}, Y:{1}", new Object[] { _xCoord.toString(), _yCoord.toString() });
	}

	private FlaggedInt _xCoord;
	private FlaggedInt _yCoord;
}
