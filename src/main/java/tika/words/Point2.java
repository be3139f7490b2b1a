package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class Point2
{
	Point2()
	{
		this(0L);
	}

	Point2(int _x, int _y)
	{
		this(CollectionUtil.packInts(_x, _y));
	}

	/**
	 * The low 32 bits are X and the high 32 bits are Y; e.g. 0x0000000500000003 gives X 3, Y 5.
	 */
	Point2(long _packed)
	{
		this(new FlaggedValue2((int)_packed, false), new FlaggedValue2((int)(_packed >> 32), false));
	}

	/**
	 * Stores the given values by reference, so changes to them show through this point.
	 */
	Point2(FlaggedValue2 _xCoord, FlaggedValue2 _yCoord)
	{
		this._xCoord = _xCoord;
		this._yCoord = _yCoord;
	}

	final FlaggedValue2 getX()
	{
		return _xCoord;
	}

	final FlaggedValue2 getY()
	{
		return _yCoord;
	}

	@Override
	public final String toString()
	{
		return MessageFormatter.format("X:{0}, Y:{1}", new Object[] { _xCoord.toString(), _yCoord.toString() });
	}

	private FlaggedValue2 _xCoord;
	private FlaggedValue2 _yCoord;
}
