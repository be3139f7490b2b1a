/*
 * Maps the seven INDEX field formats, held as int constants 0 through 6, to and from text. getName
 * gives the upper-case name that fromName accepts back, toString gives a mixed-case label, and
 * getValues lists every constant.
 */
package tika.words;

/** Specifies the format of an INDEX field. */
public final class FieldIndexFormat 
{
	/**
	 * Private so the class holds only static members and is never instantiated.
	 */
	private FieldIndexFormat() {}

	public static final int TEMPLATE = 0;
	
	public static final int CLASSIC = 1;

	public static final int FANCY = 2;

	public static final int MODERN = 3;

	public static final int BULLETED = 4;

	public static final int FORMAL = 5;

	public static final int SIMPLE = 6;

	/** The length of this enumeration. */
	public static final int length = 7;

	public static String getName(int fieldIndexFormat)
	{
		switch (fieldIndexFormat)
		{
			case 0:
				return "TEMPLATE";
			case 1:
				return "CLASSIC";
			case 2:
				return "FANCY";
			case 3:
				return "MODERN";
			case 4:
				return "BULLETED";
			case 5:
				return "FORMAL";
			case 6:
				return "SIMPLE";
			default:
				// Any value outside 0..6 gets this message instead of an exception, so getName(7)
				// returns text, unlike fromName.
				return "Unknown FieldIndexFormat value.";
		}
	}	
	

	/**
	 * Returns mixed-case labels such as "Classic" for 1, which fromName does not accept because it
	 * matches only the upper-case names.
	 */
	public static String toString(int fieldIndexFormat) 
	{
		switch (fieldIndexFormat)
		{
			case 0:
				return "Template";
			case 1:
				return "Classic";
			case 2:
				return "Fancy";
			case 3:
				return "Modern";
			case 4:
				return "Bulleted";
			case 5:
				return "Formal";
			case 6:
				return "Simple";
			default:
				return "Unknown FieldIndexFormat value.";
		}		
	}

	public static int fromName(String fieldIndexFormatName)
	{
		// Matching is exact and case-sensitive, so null or "Classic" falls through to the
		// IllegalArgumentException.
		if ("TEMPLATE".equals(fieldIndexFormatName))
			return 0;
		else if ("CLASSIC".equals(fieldIndexFormatName))
			return 1;
		else if ("FANCY".equals(fieldIndexFormatName))
			return 2;
		else if ("MODERN".equals(fieldIndexFormatName))
			return 3;
		else if ("BULLETED".equals(fieldIndexFormatName))
			return 4;
		else if ("FORMAL".equals(fieldIndexFormatName))
			return 5;
		else if ("SIMPLE".equals(fieldIndexFormatName))
			return 6;
		else
			throw new IllegalArgumentException("Unknown FieldIndexFormat name.");
	}
	
	/** Returns an array that contains all of the possible values 
	 *  for a FieldIndexFormat. */
	public static int[] getValues()
	{
		return new int[]{0,1,2,3,4,5,6};
	}
}
