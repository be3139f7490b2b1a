/*
 * Represents the three import formatting choices as int constants 0 to 2, with static helpers
 * where getName and fromName round-trip the upper-case names and toString gives a mixed-case
 * label.
 */
package com.drarorel.tika.asp.words;

/** Determines how formatting is handled during the import. */
public final class ImportFormatMode
{
	/** Use the destination styles. */
	public final static int USE_DESTINATION_STYLES = 0;

	/** Keep the source formatting. */
	public final static int KEEP_SOURCE_FORMATTING = 1;

	/** Keep styles that differ between the source and destination. */
	public final static int KEEP_DIFFERENT_STYLES = 2;

	/** Represents the number of items of this enumeration. */
	public final static int length = 3;
	
	private ImportFormatMode()
	{
	}

	public static String getName(int importFormatMode)
	{
		switch (importFormatMode)
		{
			case USE_DESTINATION_STYLES:
				return "USE_DESTINATION_STYLES";
			case KEEP_SOURCE_FORMATTING:
				return "KEEP_SOURCE_FORMATTING";
			case KEEP_DIFFERENT_STYLES:
				return "KEEP_DIFFERENT_STYLES";
			default:
				// Values outside 0 to 2 return this fallback text rather than throwing.
				return "Unknown ImportFormatMode value.";
		}
	}

	public static String toString(int importFormatMode)
	{
		switch (importFormatMode)
		{
			case USE_DESTINATION_STYLES:
				return "UseDestinationStyles";
			case KEEP_SOURCE_FORMATTING:
				return "KeepSourceFormatting";
			case KEEP_DIFFERENT_STYLES:
				return "KeepDifferentStyles";
			default:
				return "Unknown ImportFormatMode value.";
		}
	}

	public static int fromName(String importFormatModeName)
	{
		if ("USE_DESTINATION_STYLES".equals(importFormatModeName))
			return USE_DESTINATION_STYLES;
		if ("KEEP_SOURCE_FORMATTING".equals(importFormatModeName))
			return KEEP_SOURCE_FORMATTING;
		if ("KEEP_DIFFERENT_STYLES".equals(importFormatModeName))
			return KEEP_DIFFERENT_STYLES;

		// Only the exact upper-case names are accepted, so null or a toString label like
		// "KeepSourceFormatting" ends here.
		throw new IllegalArgumentException("Unknown ImportFormatMode name.");
	}

	public static int[] getValues()
	{
		// Returns a fresh array on each call, in value order, with length entries.
		return new int[] { USE_DESTINATION_STYLES, KEEP_SOURCE_FORMATTING, KEEP_DIFFERENT_STYLES };
	}
}
