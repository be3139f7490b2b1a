package com.drarorel.tika.asp.words;

/**
 Represents calendar type of the Structured document tag.
 Corresponds to the W:calendar element.
 */
public final class SdtCalendarType
{
	/**
	 * Private constructor: the class only holds int constants and static helpers, so it is never
	 * instantiated.
	 */
	private SdtCalendarType(){}

	/**
	 Calendar type is not set for this Structured document tag.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.default.
	 */
	public static final int DEFAULT = 0;

	/**
	 Represents European calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.gregorian.
	 */
	public static final int GREGORIAN = 0;

	/**
	 Represents Saudi Arabia calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.gregorianArabic.
	 */
	public static final int GREGORIAN_ARABIC = 1;

	/**
	 Represents Middle East French calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.gregorianMeFrench.
	 */
	public static final int GREGORIAN_ME_FRENCH = 2;

	/**
	 Represents USA calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.gregorianUs.
	 */
	public static final int GREGORIAN_US = 3;

	/**
	 Represents English transliterated calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.gregorianXlitEnglish.
	 */
	public static final int GREGORIAN_XLIT_ENGLISH = 4;

	/**
	 Represents French transliterated calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.gregorianXlitFrench.
	 */
	public static final int GREGORIAN_XLIT_FRENCH = 5;

	/**
	 Represents Hebrew calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.hebrew.
	 */
	public static final int HEBREW = 6;

	/**
	 Represents Hijri (Arabic Lunar) calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.Hijri.
	 */
	public static final int HIJRI = 7;

	/**
	 Represents Japanese calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.japan.
	 */
	public static final int JAPAN = 8;

	/**
	 Represents Korean calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.korea.
	 */
	public static final int KOREA = 9;

	/**
	 Represents no calendar specified.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.none.
	 */
	public static final int NONE = 10;

	/**
	 Represents Saka Era calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.saka.
	 */
	public static final int SAKA = 11;

	/**
	 Represents Taiwan calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.taiwan.
	 */
	public static final int TAIWAN = 12;

	/**
	 Represents Thai calendar.
	 <p>
	 Corresponds to enumeration member w:ST_CalendarType.thai.
	 */
	public static final int THAI = 13;

	/**
	 Defines length of SdtCalendarType enumeration.
	 @return length of SdtCalendarType enumeration.
	 */
	public static final int length = 15;

	/**
	 Return name of SdtCalendarType enumeration member.
	 @param sdtCalendarType
	 @return name of SdtCalendarType enumeration member.
	 */
	public static String getName(int sdtCalendarType)
	{
		// DEFAULT and GREGORIAN share the value 0. Java rejects duplicate case labels, so one case
		// covers both and the returned name joins the two.
		switch (sdtCalendarType)
		{
			case DEFAULT:
				return "DEFAULT | GREGORIAN";
			case GREGORIAN_ARABIC:
				return "GREGORIAN_ARABIC";
			case GREGORIAN_ME_FRENCH:
				return "GREGORIAN_ME_FRENCH";
			case GREGORIAN_US:
				return "GREGORIAN_US";
			case GREGORIAN_XLIT_ENGLISH:
				return "GREGORIAN_XLIT_ENGLISH";
			case GREGORIAN_XLIT_FRENCH:
				return "GREGORIAN_XLIT_FRENCH";
			case HEBREW:
				return "HEBREW";
			case HIJRI:
				return "HIJRI";
			case JAPAN:
				return "JAPAN";
			case KOREA:
				return "KOREA";
			case NONE:
				return "NONE";
			case SAKA:
				return "SAKA";
			case TAIWAN:
				return "TAIWAN";
			case THAI:
				return "THAI";
			default:
				// Unknown values return this message text rather than throwing, so callers cannot
				// tell a bad value from a name by the result type.
				return "Unknown SdtCalendarType value.";
		}
	}

	/**
	 Returns the string representation of the specified SdtCalendarType enumeration member.
	 @param sdtCalendarType An SdtCalendarType enumeration member.
	 @return The SdtCalendarType enumeration member's string representation.
	 */
	public static String toString(int sdtCalendarType)
	{
		// Returns the mixed-case display form, not the constant name. Value 0 again yields both
		// aliases joined.
		switch (sdtCalendarType)
		{
			case DEFAULT:
				return "Default | Gregorian";
			case GREGORIAN_ARABIC:
				return "GregorianArabic";
			case GREGORIAN_ME_FRENCH:
				return "GregorianMeFrench";
			case GREGORIAN_US:
				return "GregorianUs";
			case GREGORIAN_XLIT_ENGLISH:
				return "GregorianXlitEnglish";
			case GREGORIAN_XLIT_FRENCH:
				return "GregorianXlitFrench";
			case HEBREW:
				return "Hebrew";
			case HIJRI:
				return "Hijri";
			case JAPAN:
				return "Japan";
			case KOREA:
				return "Korea";
			case NONE:
				return "None";
			case SAKA:
				return "Saka";
			case TAIWAN:
				return "Taiwan";
			case THAI:
				return "Thai";
			default:
				return "Unknown SdtCalendarType value.";
		}
	}

	/**
	 Parses a name of an SdtCalendarType enumeration member and returns it's value.
	 @param sdtCalendarTypeName
	 @return The SdtCalendarType member found.
	 @throws IllegalArgumentException         The SdtCalendarType enumeration member with such name was not found.
	 */
	public static int fromName(String sdtCalendarTypeName)
	{
		// Matching is exact and case-sensitive. Both "DEFAULT" and "GREGORIAN" map to 0. The
		// joined text getName returns for 0 is not among the accepted names. A null name matches
		// nothing and ends in the exception.
		if ("DEFAULT".equals(sdtCalendarTypeName))
			return DEFAULT;
		if ("GREGORIAN".equals(sdtCalendarTypeName))
			return GREGORIAN;
		if ("GREGORIAN_ARABIC".equals(sdtCalendarTypeName))
			return GREGORIAN_ARABIC;
		if ("GREGORIAN_ME_FRENCH".equals(sdtCalendarTypeName))
			return GREGORIAN_ME_FRENCH;
		if ("GREGORIAN_US".equals(sdtCalendarTypeName))
			return GREGORIAN_US;
		if ("GREGORIAN_XLIT_ENGLISH".equals(sdtCalendarTypeName))
			return GREGORIAN_XLIT_ENGLISH;
		if ("GREGORIAN_XLIT_FRENCH".equals(sdtCalendarTypeName))
			return GREGORIAN_XLIT_FRENCH;
		if ("HEBREW".equals(sdtCalendarTypeName))
			return HEBREW;
		if ("HIJRI".equals(sdtCalendarTypeName))
			return HIJRI;
		if ("JAPAN".equals(sdtCalendarTypeName))
			return JAPAN;
		if ("KOREA".equals(sdtCalendarTypeName))
			return KOREA;
		if ("NONE".equals(sdtCalendarTypeName))
			return NONE;
		if ("SAKA".equals(sdtCalendarTypeName))
			return SAKA;
		if ("TAIWAN".equals(sdtCalendarTypeName))
			return TAIWAN;
		if ("THAI".equals(sdtCalendarTypeName))
			return THAI;
		throw new IllegalArgumentException("Unknown SdtCalendarType name.");
	}

	/**
	 Returns an array of values of all enumeration members.
	 @return array of values of all enumeration members.
	 */
	public static int[] getValues()
	{
		// One entry per constant name, so 0 appears twice and the array holds 15 entries, the same
		// as length, although there are only 14 distinct values. A new array is built on each
		// call, so callers may change it freely.
		return new int[]
				{
						DEFAULT, GREGORIAN, GREGORIAN_ARABIC, GREGORIAN_ME_FRENCH, GREGORIAN_US,
						GREGORIAN_XLIT_ENGLISH, GREGORIAN_XLIT_FRENCH, HEBREW, HIJRI, JAPAN, KOREA, NONE, SAKA,
						TAIWAN, THAI
				};
	}
}
