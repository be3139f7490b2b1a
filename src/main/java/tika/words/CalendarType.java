/*
 * Converts the five calendar type codes, 0 to 4, to names and back. getName gives the upper-case
 * names that fromName accepts, while toString gives mixed-case names such as "SakaEra", which
 * fromName rejects.
 */
package tika.words;

public final class CalendarType
{
	public static final int GREGORIAN = 0;
	public static final int HIJRI = 1;
	public static final int HEBREW = 2;
	public static final int SAKA_ERA = 3;
	public static final int UM_AL_QURA = 4;
	/**
	 * Counts the codes and is one more than the largest code; it is not itself a calendar type.
	 */
	public static final int length = 5;

	private CalendarType()
	{
	}

	public static String getName(int calendarType)
	{
		switch (calendarType)
		{
		case 0:
			return "GREGORIAN";
		case 1:
			return "HIJRI";
		case 2:
			return "HEBREW";
		case 3:
			return "SAKA_ERA";
		case 4:
			return "UM_AL_QURA";
		default:
			// Codes outside 0 to 4 return this text instead of throwing, unlike fromName.
			return "Unknown CalendarType value.";
		}
	}

	public static String toString(int calendarType)
	{
		switch (calendarType)
		{
		case 0:
			return "Gregorian";
		case 1:
			return "Hijri";
		case 2:
			return "Hebrew";
		case 3:
			return "SakaEra";
		case 4:
			return "UmAlQura";
		default:
			return "Unknown CalendarType value.";
		}
	}

	public static int fromName(String calendarTypeName)
	{
		// The match is exact and case sensitive, so null or "gregorian" reaches the exception.
		if ("GREGORIAN".equals(calendarTypeName))
		{
			return 0;
		}
		if ("HIJRI".equals(calendarTypeName))
		{
			return 1;
		}
		if ("HEBREW".equals(calendarTypeName))
		{
			return 2;
		}
		if ("SAKA_ERA".equals(calendarTypeName))
		{
			return 3;
		}
		if ("UM_AL_QURA".equals(calendarTypeName))
		{
			return 4;
		}
		throw new IllegalArgumentException("Unknown CalendarType name.");
	}

	public static int[] getValues()
	{
		// A fresh array is built on each call, so a caller that changes it affects no other
		// caller.
		return new int[] { 0, 1, 2, 3, 4 };
	}
}
