package com.drarorel.tika.asp.words;

/**
 Specifies a storage format for a date in the custom data tags
 for a structured document tag containing a date picker.
 Corresponds to the w:storeMappedDataAs element.
 */
public final class SdtDateStorageFormat
{
	/**
	 * Private constructor: only constants and static helpers live here.
	 */
	private SdtDateStorageFormat(){}

	/**
	 The date is stored as a date/time value that ignores time information,
	 which is specified in ISO8601 format as YYYY-MM-DDTHH:MM:SSZ.
	 <p>
	 Corresponds to enumeration member w:ST_SdtDateMappingType.date.
	 */
	public static final int DATE = 0;

	/**
	 The date is stored as a date/time value that includes time information,
	 which is specified in ISO8601 format as YYYY-MM-DDTHH:MM:SSZ.
	 <p>
	 Corresponds to enumeration member w:ST_SdtDateMappingType.dateTime.
	 */
	public static final int DATE_TIME = 1;

	/**
	 The date is stored as a text-based representation whose format is specified by the Format attribute.
	 <p>
	 Corresponds to enumeration member w:ST_SdtDateMappingType.text.
	 */
	public static final int TEXT = 2;

	/**
	 Same as DATE_TIME.
	 */
	public static final int DEFAULT = DATE_TIME;

	/**
	 Returns the length of the SdtDateStorageFormat enumeration.
	 @return length of the SdtDateStorageFormat enumeration.
	 */
	public static final int length = 4;

	/**
	 Returns the name of the SdtDateStorageFormat member.
	 @param sdtDateStorageFormat
	 @return The name of the SdtDateStorageFormat member.
	 Returns "Unknown SdtDateStorageFormat value." if the value is unknown.
	 */
	public static String getName(int sdtDateStorageFormat)
	{
		// DATE_TIME and DEFAULT share the value 1, so a single case returns both names joined.
		switch (sdtDateStorageFormat)
		{
			case DATE:
				return "DATE";
			case DATE_TIME:
				return "DATE_TIME | DEFAULT";
			case TEXT:
				return "TEXT";
			default:
				return "Unknown SdtDateStorageFormat value.";
		}
	}

	/**
	 Returns the string representation of the specified SdtDateStorageFormat member.
	 @param sdtDateStorageFormat An SdtDateStorageFormat member.
	 @return The SdtDateStorageFormat member's string representation.
	 */
	public static String toString(int sdtDateStorageFormat)
	{
		// Display form. Value 1 again shows both aliases.
		switch (sdtDateStorageFormat)
		{
			case DATE:
				return "Date";
			case DATE_TIME:
				return "DateTime | Default";
			case TEXT:
				return "Text";
			default:
				return "Unknown SdtDateStorageFormat value.";
		}
	}

	/**
	 Returns the SdtDateStorageFormat member that has the specified name.
	 @param sdtDateStorageFormatName The name of a SdtDateStorageFormat member.
	 @return The SdtDateStorageFormat value that corresponds to the specified name.
	 @throws IllegalArgumentException The name of the member is not found.
	 */
	public static int fromName(String sdtDateStorageFormatName)
	{
		// "DATE_TIME" and "DEFAULT" both yield 1. Matching is exact and case-sensitive, and null
		// or any other text throws.
		if ("DATE".equals(sdtDateStorageFormatName)) return DATE;
		if ("DATE_TIME".equals(sdtDateStorageFormatName)) return DATE_TIME;
		if ("TEXT".equals(sdtDateStorageFormatName)) return TEXT;
		if ("DEFAULT".equals(sdtDateStorageFormatName)) return DEFAULT;
		throw new IllegalArgumentException("Unknown SdtDateStorageFormat name.");
	}

	/**
	 Returns an array of values of all enumeration members.
	 @return array of values of all enumeration members.
	 */
	public static int[] getValues()
	{
		// Lists every constant name, so 1 appears twice. The four entries equal length, while only
		// three distinct values exist.
		return new int[]{ DATE, DATE_TIME, TEXT, DEFAULT };
	}
}
