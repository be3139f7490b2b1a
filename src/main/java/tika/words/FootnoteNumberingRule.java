package tika.words;

/** 
 Specifies how footnote numbers restart within a document.
 
*/
public final class FootnoteNumberingRule
{
	private FootnoteNumberingRule()
	{
	}
	
	/** 
	 Footnote numbering rules.
	 
	*/
	public static final int CONTINUOUS = 0, RESTART_SECTION = 1, RESTART_PAGE = 2, DEFAULT = 0, length = 4;
	
	/** Converts the value of the specified constant to its equivalent string representation.
	*/
	public static String getName(int footnoteNumberingRule)
	{
		// A switch allows only one case for 0, so the name reports both constants.
		switch (footnoteNumberingRule)
		{
			case FootnoteNumberingRule.CONTINUOUS:
				return "CONTINUOUS | DEFAULT";
			case FootnoteNumberingRule.RESTART_SECTION:
				return "RESTART_SECTION";
			case FootnoteNumberingRule.RESTART_PAGE:
				return "RESTART_PAGE";
			default:
				return "Unknown FootnoteNumberingRule value.";
		}
	}
	
	/** Converts the value of the specified constant to its display string.
	*/
	public static String toString(int footnoteNumberingRule)
	{
		switch (footnoteNumberingRule)
		{
			case FootnoteNumberingRule.CONTINUOUS:
				return "Continuous | Default";
			case FootnoteNumberingRule.RESTART_SECTION:
				return "RestartSection";
			case FootnoteNumberingRule.RESTART_PAGE:
				return "RestartPage";
			default:
				return "Unknown FootnoteNumberingRule value.";
		}
	}
	
	/** Converts the string representation of the name to its equivalent constant value.
	*/
	public static int fromName(String footnoteNumberingRuleName)
	{
		// Both "CONTINUOUS" and "DEFAULT" map to 0. The combined text that getName returns for 0
		// is not among the accepted names. A null name throws.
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
	
	/** Supported array of values.
	 @return The array of values.
	*/
	public static int[] getValues()
	{
		// The value 0 appears twice, once as CONTINUOUS and once as DEFAULT.
		return new int[] {FootnoteNumberingRule.CONTINUOUS, FootnoteNumberingRule.RESTART_SECTION, FootnoteNumberingRule.RESTART_PAGE, FootnoteNumberingRule.DEFAULT};
	}
}
