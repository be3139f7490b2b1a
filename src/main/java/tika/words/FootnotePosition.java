package tika.words;

/** 
 Specifies the location of the footnotes on a page.
 
*/
public final class FootnotePosition
{
	private FootnotePosition()
	{
	}
	
	/** 
	 Footnote positions on a page.
	 
	*/
	public static final int BOTTOM_OF_PAGE = 1, BENEATH_TEXT = 2, length = 2;
	
	/** Converts the value of the specified constant to its equivalent string representation.
	*/
	public static String getName(int footnotePosition)
	{
		switch (footnotePosition)
		{
			case FootnotePosition.BOTTOM_OF_PAGE:
				return "BOTTOM_OF_PAGE";
			case FootnotePosition.BENEATH_TEXT:
				return "BENEATH_TEXT";
			default:
				return "Unknown FootnotePosition value.";
		}
	}
	
	/** Converts the value of the specified constant to its display string.
	*/
	public static String toString(int footnotePosition)
	{
		switch (footnotePosition)
		{
			case FootnotePosition.BOTTOM_OF_PAGE:
				return "BottomOfPage";
			case FootnotePosition.BENEATH_TEXT:
				return "BeneathText";
			default:
				return "Unknown FootnotePosition value.";
		}
	}
	
	/** Converts the string representation of the name to its equivalent constant value.
	*/
	public static int fromName(String footnotePositionName)
	{
		// Matching is exact and case-sensitive. A null or unknown name throws
		// IllegalArgumentException.
		if ("BOTTOM_OF_PAGE".equals(footnotePositionName))
			return FootnotePosition.BOTTOM_OF_PAGE;
		if ("BENEATH_TEXT".equals(footnotePositionName))
			return FootnotePosition.BENEATH_TEXT;
		throw new IllegalArgumentException("Unknown FootnotePosition name.");
	}
	
	/** Supported array of values.
	 @return The array of values.
	*/
	public static int[] getValues()
	{
		// Each call returns a new array.
		return new int[] {FootnotePosition.BOTTOM_OF_PAGE, FootnotePosition.BENEATH_TEXT};
	}
}
