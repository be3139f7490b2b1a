/*
 * Immutable pair of a packed 64-bit point and a float; both are fixed by the constructor and
 * returned unchanged by the getters.
 */
package com.drarorel.tika.asp.words;

/**
 * A value at a point of the plot area, such as the diameter of a bubble at its centre. The point
 * is packed as FixedPoint packs it (x as float bits in the low word, y in the high word).
 */
final class TimedValue
{
	TimedValue(long timestamp, float value)
	{
		this.timestamp = timestamp;
		this.value = value;
	}

	/**
	 * The packed point.
	 */
	final long getTimestamp()
	{
		return timestamp;
	}

	final float getValue()
	{
		return value;
	}

	private final long timestamp;
	private final float value;
}
