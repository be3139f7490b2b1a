package com.drarorel.tika.asp.words;

/** 
 Layout settings for the specified shape.
 
 For a Shape this property can be one of {@link #NONE}, {@link #AROUND}.
*/
public final class TextWrapping
{
	private TextWrapping() {}
	
	public static String getName(int textWrapping)
	{
		switch (textWrapping)
		{
			// NONE and DEFAULT share the value 0, so a single name cannot be chosen and the
			// combined label is returned.
			case NONE:
				return "NONE | DEFAULT";
			case AROUND:
				return "AROUND";
			default:
				return "Unknown TextWrapping value.";
		}
	}
	public static String toString(int textWrapping)
	{
		switch (textWrapping)
		{
			case NONE:
				return "None | Default";
			case AROUND:
				return "Around";
			default:
				return "Unknown TextWrapping value.";
		}
	}
	public static int fromName(String textWrappingName)
	{
		// "DEFAULT" is accepted and maps to 0. The combined label that getName returns is not
		// accepted, so that label does not round-trip.
		if ("NONE".equals(textWrappingName))
			return NONE;
		if ("AROUND".equals(textWrappingName))
			return AROUND;
		if ("DEFAULT".equals(textWrappingName))
			return DEFAULT;
		throw new IllegalArgumentException("Unknown TextWrapping name.");
	}
	/**
	 * The value 0 appears twice, so length 3 counts entries, not distinct values. Deduplicate
	 * before using these as keys.
	 */
	public static int[] getValues() { return new int[] { NONE, AROUND, DEFAULT }; }
	
	/** 
	 Text does not wrap around the shape (i.e. it is drawn on top
	 of the text flow); this is also 'Default' setting value. 
	*/
	public static final int NONE = 0;
	/** 
	 Wrapping is around a regular rectangular area drawn around the shape. 
	*/
	public static final int AROUND = 1;
	/** 
	 Default value, same as {@link #NONE}. 
	*/
	public static final int DEFAULT = 0;
	/** 
 int Count to get the number of elements in this enumeration.
	*/
	public static final int length = 3;
}
