/*
 * Defines integer constants for how footnote numbering restarts, plus conversions between each
 * value and its constant name or display name. DEFAULT is the same value as CONTINUOUS, so both
 * names map to 0.
 */
package com.drarorel.tika.asp.words;

public final class FootnoteNumberingRule
{
	private FootnoteNumberingRule()
	{
	}

	public static String getName(int footnoteNumberingRule)
	{
		switch (footnoteNumberingRule)
		{
			case CONTINUOUS:
				// Value 0 is shared by CONTINUOUS and DEFAULT, so its name joins both.
				return "CONTINUOUS | DEFAULT";
			case RESTART_SECTION:
				return "RESTART_SECTION";
			case RESTART_PAGE:
				return "RESTART_PAGE";
			default:
				return "Unknown FootnoteNumberingRule value.";
		}
	}

	public static String toString(int footnoteNumberingRule)
	{
		switch (footnoteNumberingRule)
		{
			case CONTINUOUS:
				return "Continuous | Default";
			case RESTART_SECTION:
				return "RestartSection";
			case RESTART_PAGE:
				return "RestartPage";
			default:
				return "Unknown FootnoteNumberingRule value.";
		}
	}

	/**
	 * Matching is exact and case-sensitive against the four single names; any other string,
	 * including the joined form returned by getName or null, throws.
	 */
	public static int fromName(String footnoteNumberingRuleName)
	{
		if ("CONTINUOUS".equals(footnoteNumberingRuleName))
			return FootnoteNumberingRule.CONTINUOUS;
		if ("RESTART_SECTION".equals(footnoteNumberingRuleName))
			return FootnoteNumberingRule.RESTART_SECTION;
		if ("RESTART_PAGE".equals(footnoteNumberingRuleName))
			return FootnoteNumberingRule.RESTART_PAGE;
		if ("DEFAULT".equals(footnoteNumberingRuleName))
			return FootnoteNumberingRule.DEFAULT;

		throw new IllegalArgumentException("Unknown FootnoteNumberingRule name.");
	}

	public static int[] getValues()
	{
		// DEFAULT is listed as well, so 0 appears twice and the array has four entries, matching
		// length.
		return new int[] { CONTINUOUS, RESTART_SECTION, RESTART_PAGE, DEFAULT };
	}

	public static final int CONTINUOUS = 0;
	public static final int RESTART_SECTION = 1;
	public static final int RESTART_PAGE = 2;
	public static final int DEFAULT = CONTINUOUS;
	public static final int length = 4;
}
