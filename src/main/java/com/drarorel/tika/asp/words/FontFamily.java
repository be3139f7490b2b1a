package com.drarorel.tika.asp.words;

/** 
 Specifies the font family.
*/
public final class FontFamily
{
	/**
	 * Holds only int constants and is never instantiated.
	 */
	private FontFamily() {}

	/**
	 Don't care or don't know.
	*/
	public static final int AUTO = 0;

	/** 
	 Fonts with variable stroke width and with<br/>
	 serifs. Times New Roman is an example.
	*/
	public static final int ROMAN = 1;

	/** 
	 Swiss font family.
	*/
	public static final int SWISS = 2;

	/** 
	 Modern font family.
	*/
	public static final int MODERN = 3;

	/**
	 Fonts designed to look like handwriting.
	*/
	public static final int SCRIPT = 4;

	/**
	 Novelty fonts.
	*/
	public static final int DECORATIVE = 5;

	/** 
	 Returns the name of a constant in the {@link FontFamily} enumeration.
	 This is case sensitive.
	 
	 @param fontFamily A {@link int} constant.
	 
	 @return The name of the constant.
	*/
	public static String getName(int fontFamily)
	{
		// Values outside 0–5 return a message rather than throwing, so the result is not always a
		// valid input to fromName.
		switch (fontFamily)
		{
			case AUTO:
				return "AUTO";
			case ROMAN:
				return "ROMAN";
			case SWISS:
				return "SWISS";
			case MODERN:
				return "MODERN";
			case SCRIPT:
				return "SCRIPT";
			case DECORATIVE:
				return "DECORATIVE";
			default:
			{
				// getName and toString both return this same text for unknown values.
				return "Unknown FontFamily value.";
			}
		}
	}

	/** 
	 Returns a {@link String} that represents the specified {@link FontFamily} in a pretty form.
	 
	 @param fontFamily A {@link int} constant.
	 
	 @return A {@link String} that represents the specified {@link FontFamily} in a pretty form.
	*/
	public static String toString(int fontFamily)
	{
		switch (fontFamily)
		{
			case AUTO:
				return "Auto";
			case ROMAN:
				return "Roman";
			case SWISS:
				return "Swiss";
			case MODERN:
				return "Modern";
			case SCRIPT:
				return "Script";
			case DECORATIVE:
				return "Decorative";
			default:
			{
				return "Unknown FontFamily value.";
			}
		}
	}

	/** 
	 Returns a {@link FontFamily} enum value from the name of a constant in the enumeration.
	 This is case sensitive.
	 
	 @param fontFamilyName A {@link String} that represents the name of a <see cref="FontFamily"/> constant.
	 
	 @return A {@link int} enum value.
	*/
	public static int fromName(String fontFamilyName)
	{
		// The match is exact and case sensitive. A null or unrecognized name reaches the throw
		// below; no default value is returned.
		if ("AUTO".equals(fontFamilyName))
		{
			return AUTO;
		}
		if ("ROMAN".equals(fontFamilyName))
		{
			return ROMAN;
		}
		if ("SWISS".equals(fontFamilyName))
		{
			return SWISS;
		}
		if ("MODERN".equals(fontFamilyName))
		{
			return MODERN;
		}
		if ("SCRIPT".equals(fontFamilyName))
		{
			return SCRIPT;
		}
		if ("DECORATIVE".equals(fontFamilyName))
		{
			return DECORATIVE;
		}
		throw new IllegalArgumentException("Unknown FontFamily name.");
	}

	/** 
	 Returns an array containing all values in the enumeration.
	 The methods are written without using reflection.
	 
	 @return An array containing all values in the enumeration.
	*/
	public static int[] getValues()
	{
		// Keep this array, length and the three switches in step when a constant is added; length
		// must equal this array's size.
		return new int[]{ AUTO, ROMAN, SWISS, MODERN, SCRIPT, DECORATIVE };
	}

	/* 
	 Returns the length of the enumeration.
	*/
	public static final int length = 6;
}
