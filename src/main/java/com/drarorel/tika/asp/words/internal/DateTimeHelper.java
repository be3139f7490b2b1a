/*
 * Builds DateValue objects and converts between them and a tick count measured from a fixed
 * offset. The two factories share one guarded builder and differ only in the kind code they pass.
 * The tick conversions reject negative results with IllegalArgumentException.
 */
package com.drarorel.tika.asp.words.internal;

public final class DateTimeHelper
{
	private static boolean initialized;
	private static DateValue defaultValue;
	
	public static DateValue createLocalDate(int year, int month, int day, int hour, int minute, int second, int millisecond)
	{
		// Kind 0 here and kind 2 in createUtcDate are the only difference between the two
		// factories.
		return createOrDefault(year, month, day, hour, minute, second, millisecond, 0L);
	}
	
	public static DateValue createUtcDate(int year, int month, int day, int hour, int minute, int second, int millisecond)
	{
		return createOrDefault(year, month, day, hour, minute, second, millisecond, 2L);
	}
	
	public static DateValue fromTicks(long ticks, String parameterName)
	{
		if (ticks < 0L)
		{
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + parameterName);
		}
		// The input is shifted by the constant offset and tagged with kind 1, so zero ticks gives
		// exactly the offset.
		return new DateValue(504911232000000000L + ticks, 1L);
	}
	
	public static long toTicks(DateValue dateValue, String parameterName)
	{
		long ticks;
		// Subtracts the same offset that fromTicks adds, so a date below the offset gives a
		// negative count and raises the same out-of-range message.
		if ((ticks = dateValue.getTicks() - 504911232000000000L) < 0L)
		{
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + parameterName);
		}
		return ticks;
	}
	
	public static DateValue now()
	{
		return DateValue.now();
	}
	
	public static DateValue toLocalTime(DateValue dateValue)
	{
		return dateValue.toLocalTime();
	}
	
	public static DateValue toUniversalTime(DateValue dateValue)
	{
		return dateValue.toUniversalTime();
	}
	
	/**
	 * Any exception while building the date returns DateValue.MIN_VALUE instead of being thrown.
	 */
	private static DateValue createOrDefault(int year, int month, int day, int hour, int minute, int second, int millisecond, long kind)
	{
		try
		{
			return new DateValue(year, month, day, hour, minute, second, millisecond, kind);
		}
		catch (Exception ex)
		{
			return DateValue.MIN_VALUE;
		}
	}
	
	static
	{
		DateTimeHelper.initialized = false;
		defaultValue = new DateValue(2006, 1, 5, 19, 9, 1);
	}
}
