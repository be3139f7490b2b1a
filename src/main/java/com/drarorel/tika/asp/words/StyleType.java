package com.drarorel.tika.asp.words;

/**
 * A shared constant enumerator.
 * <p>This class represents the type of Style StyleType.</p>
*/
public final class StyleType {
	
	private StyleType()
	{
	}
	
	
	
	
	/**
	 * Style is a paragraph style.
	 */
	public final static int PARAGRAPH = 1;
	
	
	
	
	/**
	 * Style is a character style.
	 */
	public final static int CHARACTER = 2;
	
	
	
	
	/**
	 * Style is a table style.
	 */
	public final static int TABLE = 3;
	
	
	
	
	/**
	 * Style is a list style.
	 */
	public final static int LIST = 4;
	
	
	/**
	 * This is a count, not the highest value plus one. Values start at 1, so LIST (4) is out of
	 * bounds as an index into an array of this length.
	 */
	public final static int length = 4;
	
	
	
	
	/**
	 * Returns the enum name the specified value.
	 */
 	public static String getName(int styleType)
	{
		// An unknown value, including 0, returns a message string instead of throwing.
		switch (styleType)
		{
			case PARAGRAPH:
				return "PARAGRAPH";
			case CHARACTER:
				return "CHARACTER";
			case TABLE:
				return "TABLE";
			case LIST:
				return "LIST";
			default:
				return "Unknown StyleType value.";
		}
	}

	/**
	 * Returns the string of the specified value.
	 */
 	public static String toString(int styleType)
	{
		switch (styleType)
		{
			case PARAGRAPH:
				return "Paragraph";
			case CHARACTER:
				return "Character";
			case TABLE:
				return "Table";
			case LIST:
				return "List";
			default:
				return "Unknown StyleType value.";
		}
	}

	/**
	 * Exact, case-sensitive match only. Null or an unknown name throws IllegalArgumentException.
	 */
	public static int fromName(String styleTypeName)
	{
		if ("PARAGRAPH".equals(styleTypeName))
			return StyleType.PARAGRAPH;
		if ("CHARACTER".equals(styleTypeName))
			return StyleType.CHARACTER;
		if ("TABLE".equals(styleTypeName))
			return StyleType.TABLE;
		if ("LIST".equals(styleTypeName))
			return StyleType.LIST;
		throw new IllegalArgumentException("Unknown StyleType name.");
	}
	
	/**
	 * Returns a new array on every call. Index i holds value i + 1.
	 */
	public static int[] getValues()
	{
		int[] tempArray = new int[4];
		tempArray[0] = PARAGRAPH;
		tempArray[1] = CHARACTER;
		tempArray[2] = TABLE;
		tempArray[3] = LIST;
		return tempArray;
	}
}
