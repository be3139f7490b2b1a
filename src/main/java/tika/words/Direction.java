package tika.words;

/**
 * Specifies the orientation of the text in a frame/text box.
 * Collection of constant values used to signify the orientation of text flow within a frame.
 * 
 */
public final class  Direction
{
	/**
	 * Specifies that text should flow from left to right.
	 */
	public static final int DEFAULT = 0;
	
	/**
	 * Specifies that text should flow from left to right.
	 */
	public static final int LTR = 0;
	
	/**
	 * Specifies that text should flow from right to left.
	 */
	public static final int RTL = 1;
	
	/**
	 * Specifies that text should flow from top to bottom.
	 */
	public static final int TTB = 2;
	
	/**
	 * Specifies that text should flow from bottom to top.
	 */
	public static final int BTT = 3;
	/**
	 * Counts the five names, not distinct values: DEFAULT and LTR share 0, so only four distinct
	 * values exist and getValues lists 0 twice.
	 */
	public static final int length = 5;
	private Direction()
	{
	}
	
	/**
	 * Gets the name of the enum member.
	 * Specifies the orientation of the text in a frame/text box.
	 * Collection of constant values used to signify the orientation of text flow within a frame.
	 * <param name="direction">Enum member</param>
	 * Enum member name
	 */
	public static String getName(int direction) 
	{
		switch (direction)
		{
			// DEFAULT and LTR are the same constant, so this one label covers both. A separate LTR
			// label would be a duplicate case and would not compile.
			case tika.words.Direction.DEFAULT: return "DEFAULT | LTR";
			case tika.words.Direction.RTL: return "RTL";
			case tika.words.Direction.TTB: return "TTB";
			case tika.words.Direction.BTT: return "BTT";
			// Values outside 0..3 yield this message string instead of an exception.
			default: return "Unknown Direction value.";
		}
	}
	
	/**
	 * Converts enum to its string value.
	 * Specifies the orientation of the text in a frame/text box.
	 * Collection of constant values used to signify the orientation of text flow within a frame.
	 * <param name="direction">Enum value</param>
	 * String representation of enum value
	 */
	public static String toString(int direction) 
	{
		switch (direction)
		{
			case tika.words.Direction.DEFAULT: return "Default | LTR";
			case tika.words.Direction.RTL: return "RTL";
			case tika.words.Direction.TTB: return "TTB";
			case tika.words.Direction.BTT: return "BTT";
			default: return "Unknown Direction value.";
		}
	}
	
	/**
	 * Converts string enum representation to enum object.
	 * Specifies the orientation of the text in a frame/text box.
	 * Collection of constant values used to signify the orientation of text flow within a frame.
	 * <param name="directionName">String representation of the enum object</param>
	 * Enum value
	 */
	public static int fromName(String directionName) 
	{
		// Matching is exact and case-sensitive. A null or unlisted name falls through to the
		// exception.
		if ("DEFAULT".equals(directionName)) return 0;
		if ("LTR".equals(directionName)) return 0;
		if ("RTL".equals(directionName)) return 1;
		if ("TTB".equals(directionName)) return 2;
		if ("BTT".equals(directionName)) return 3;
		throw new IllegalArgumentException("Unknown Direction name.");
	}
	
	public static int[] getValues() {
		// A new array is built on every call, so a caller may modify it without affecting other
		// callers.
		int[] values_js = {
			tika.words.Direction.DEFAULT,
			tika.words.Direction.LTR,
			tika.words.Direction.RTL,
			tika.words.Direction.TTB,
			tika.words.Direction.BTT
		};
		return values_js;
	}
}
