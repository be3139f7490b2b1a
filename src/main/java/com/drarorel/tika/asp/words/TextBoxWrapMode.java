package com.drarorel.tika.asp.words;

/** 
 Specifies how the text is wrapped around the textbox.
*/
public final class TextBoxWrapMode
{
	private TextBoxWrapMode() {}
	
	/**
	 * Returns the constant's Java name. An unknown value yields a message string instead of
	 * throwing.
	 */
	public static String getName(int textBoxWrapMode)
	{
		switch (textBoxWrapMode)
		{
			case SQUARE:
				return "SQUARE";
			case NONE:
				return "NONE";
			default:
				return "Unknown TextBoxWrapMode value.";
		}
	}
	public static String toString(int textBoxWrapMode)
	{
		switch (textBoxWrapMode)
		{
			case SQUARE:
				return "Square";
			case NONE:
				return "None";
			default:
				return "Unknown TextBoxWrapMode value.";
		}
	}
	/**
	 * Matching is exact and case-sensitive against the getName forms. A null or unrecognised name
	 * throws IllegalArgumentException.
	 */
	public static int fromName(String textBoxWrapModeName)
	{
		if ("SQUARE".equals(textBoxWrapModeName))
			return SQUARE;
		if ("NONE".equals(textBoxWrapModeName))
			return NONE;
		throw new IllegalArgumentException("Unknown TextBoxWrapMode name.");
	}
	/**
	 * The values are 0 and 2, so they are not contiguous and must not be used as array indices.
	 * Each call returns a fresh array.
	 */
	public static int[] getValues() { return new int[] { SQUARE, NONE }; }
	
	/** 
	 Text wraps around a rectangle shaped textbox.
	*/
	public static final int SQUARE = 0;
	/** 
	 The text is wrapped in line with the textbox.
	*/
	public static final int NONE = 2;
	/** 
 int Count to get the number of elements in this enumeration.
	*/
	public static final int length = 2;
}
