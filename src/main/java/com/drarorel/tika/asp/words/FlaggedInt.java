/*
 * An int-and-flag pair: the constructors default to 0 and unmarked, isEqualTo compares both
 * fields, copy makes a field-for-field clone and toString prefixes marked values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * An int value with a marked flag; two instances are equal only when both match.
 */
final class FlaggedInt
	implements Cloneable
{
	FlaggedInt()
	{
		this(0, false);
	}

	FlaggedInt(int _value)
	{
		this(_value, false);
	}

	FlaggedInt(int _value, boolean _marked)
	{
		this._value = _value;
		this._marked = _marked;
	}

	/**
	 * Null gives false; the same reference gives true without comparing fields.
	 */
	public final boolean isEqualTo(FlaggedInt _other)
	{
		if (NodeUtils.referenceEquals(null, _other))
			return false;

		if (NodeUtils.referenceEquals(this, _other))
			return true;

		// Both parts must match: 5 marked and 5 unmarked are not equal.
		if (_value == _other._value && _marked == _other._marked)
			return true;

		return false;
	}

	final FlaggedInt copy()
	{
		// Object.clone copies both primitive fields, so the copy shares nothing with the original.
		return (FlaggedInt)memberwiseClone();
	}

	final boolean isMarked()
	{
		return _marked;
	}
	
	final int getValue()
	{
		return _value;
	}

	@Override
	public final String toString()
	{
		// Marked values print with an "@" prefix, e.g. "@5"; unmarked values print as "5".
		return MessageFormatter.format("{0}{1}", new Object[] { _marked ? "@" : "", _value });
	}

	private boolean _marked;
	private int _value;
	
	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch(CloneNotSupportedException ex)
		{
			// The class implements Cloneable, so clone does not throw here; the wrap only
			// satisfies the checked exception.
			throw new IllegalStateException(ex);
		}
	}
}
