/*
 * Holds three int codes, type, length and width, with defaults 0, 1 and 1, and converts them into
 * a BorderSpec. The setters store any value, and the ranges are checked only when toBorderSpec
 * maps each field, so an out-of-range code fails there rather than when it is set. copyTo, equals
 * and hashCode all work over the same three fields.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BorderSpec;
import com.drarorel.tika.asp.words.internal.CommonUtil;

abstract class LineSpec
{
	protected final void copyTo(LineSpec another)
	{
		another.length = this.length;
		another.width = this.width;
		another.type = this.type;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		
		if (!NodeUtils.isSameType(this, obj))
			return false;
		
		LineSpec another = (LineSpec) obj;
		return another.type == this.type && another.length == this.length && another.width == this.width;
	}

	@Override
	public int hashCode()
	{
		int result = 0;
		// XOR of the three codes, so the defaults 0, 1 and 1 hash to 0.
		result ^= this.type;
		result ^= this.length;
		result ^= this.width;
		return result;
	}

	protected final BorderSpec toBorderSpec()
	{
		BorderSpec result = new BorderSpec();
		// Each mapping keeps accepted values as they are: type 0 to 5, and length and width 0 to
		// 2. Anything else, such as a width of 3, throws IllegalArgumentException and no
		// BorderSpec is returned.
		result.setType(toType(this.type));
		result.setLength(toLength(this.length));
		result.setWidth(toWidth(this.width));
		return result;
	}

	private static int toType(int value)
	{
		switch (value)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: type");
		}
	}

	private static int toLength(int value)
	{
		switch (value)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: size");
		}
	}

	private static int toWidth(int value)
	{
		switch (value)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: size");
		}
	}

	final int getLength()
	{
		return this.length;
	}

	final void setLength(int value)
	{
		this.length = value;
	}

	final int getWidth()
	{
		return this.width;
	}

	final void setWidth(int value)
	{
		this.width = value;
	}

	final int getType()
	{
		return this.type;
	}

	final void setType(int value)
	{
		this.type = value;
	}

	private int length = 1;
	private int type = 0;
	private int width = 1;
}
