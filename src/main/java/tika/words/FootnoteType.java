package tika.words;

/** Specifies the type of the footnote.
 
*/
public final class FootnoteType
{
	private FootnoteType()
	{
	}
	
	/** Specifies footnote type.
	*/
	public static final int FOOTNOTE = 0, ENDNOTE = 1, length = 2;
	
	/** Converts the value of the specified constant to its equivalent string representation.
	*/
	public static String getName(int footnoteType)
	{
		// An unknown value returns a message string instead of throwing.
		switch (footnoteType)
		{
			case FootnoteType.FOOTNOTE:
				return "FOOTNOTE";
			case FootnoteType.ENDNOTE:
				return "ENDNOTE";
			default:
				return "Unknown FootnoteType value.";
		}
	}
	
	/** Converts the value of the specified constant to its display string.
	*/
	public static String toString(int footnoteType)
	{
		switch (footnoteType)
		{
			case FootnoteType.FOOTNOTE:
				return "Footnote";
			case FootnoteType.ENDNOTE:
				return "Endnote";
			default:
				return "Unknown FootnoteType value.";
		}
	}
	
	/** Converts the string representation of the name to its equivalent constant value.
	*/
	public static int fromName(String footnoteTypeName)
	{
		// Only the getName form is accepted, not the toString form. A null or unknown name throws
		// IllegalArgumentException.
		if ("FOOTNOTE".equals(footnoteTypeName))
			return FootnoteType.FOOTNOTE;
		if ("ENDNOTE".equals(footnoteTypeName))
			return FootnoteType.ENDNOTE;
		throw new IllegalArgumentException("Unknown FootnoteType name.");
	}
	
	/** Supported array of values.
	 @return The array of values.
	*/
	public static int[] getValues()
	{
		return new int[] {FootnoteType.FOOTNOTE, FootnoteType.ENDNOTE};
	}
}
