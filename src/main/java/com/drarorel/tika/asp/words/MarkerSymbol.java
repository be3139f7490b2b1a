package com.drarorel.tika.asp.words;

/**
 	<p>Specifies marker symbols.</p>
*/
public final class MarkerSymbol
{
	/**
	Default marker symbol.
	*/
	public static final int DEFAULT = 0;

	public static final int CIRCLE = 1;

	public static final int DASH = 2;

	public static final int DIAMOND = 3;

	public static final int DOT = 4;

	/**
	 * NONE is 5, not the zero value; here the zero value is DEFAULT, unlike the other enums in
	 * this package.
	 */
	public static final int NONE = 5;

	public static final int PICTURE = 6;

	public static final int PLUS = 7;

	public static final int SQUARE = 8;

	/**
	Specifies star formation.
	*/
	public static final int STAR = 9;

	public static final int TRIANGLE = 10;

	public static final int X = 11;

	/**
	 * Holds only int constants and static helpers, so it is never instantiated.
	 */
	private MarkerSymbol()
	{
	}

	/**
 		<p>Returns the name of this enumeration value.</p>
 		
 		@param markerSymbol The enumeration value.
 		@return The name of this enumeration value.
	*/
	public static String getName(int markerSymbol)
	{
		String result;

		// The values run contiguously from 0 to 11, so every value outside that range gets the
		// unknown text.
		switch (markerSymbol)
		{
		case DEFAULT:
			result = "DEFAULT";
			break;
		case CIRCLE:
			result = "CIRCLE";
			break;
		case DASH:
			result = "DASH";
			break;
		case DIAMOND:
			result = "DIAMOND";
			break;
		case DOT:
			result = "DOT";
			break;
		case NONE:
			result = "NONE";
			break;
		case PICTURE:
			result = "PICTURE";
			break;
		case PLUS:
			result = "PLUS";
			break;
		case SQUARE:
			result = "SQUARE";
			break;
		case STAR:
			result = "STAR";
			break;
		case TRIANGLE:
			result = "TRIANGLE";
			break;
		case X:
			result = "X";
			break;
		default:
			result = "Unknown MarkerSymbol value.";
			break;
		}
		return result;
	}

	/**
 		<p>Returns the string representation of this enumeration value.</p>
 		
 		@param markerSymbol The enumeration value.
 		@return The string representation of this enumeration value.
	*/
	public static String toString(int markerSymbol)
	{
		String result;

		switch (markerSymbol)
		{
		case DEFAULT:
			result = "Default";
			break;
		case CIRCLE:
			result = "Circle";
			break;
		case DASH:
			result = "Dash";
			break;
		case DIAMOND:
			result = "Diamond";
			break;
		case DOT:
			result = "Dot";
			break;
		case NONE:
			result = "None";
			break;
		case PICTURE:
			result = "Picture";
			break;
		case PLUS:
			result = "Plus";
			break;
		case SQUARE:
			result = "Square";
			break;
		case STAR:
			result = "Star";
			break;
		case TRIANGLE:
			result = "Triangle";
			break;
		case X:
			result = "X";
			break;
		default:
			result = "Unknown MarkerSymbol value.";
			break;
		}
		return result;
	}

	/**
 		<p>Converts a string representation of a MarkerSymbol value and converts it to
 		a MarkerSymbol value.</p>
 		
 		@param markerSymbolName The string representation of the enumeration name.
 		@return The value represented by the string.
	*/
	public static int fromName(String markerSymbolName)
	{
		int result;

		// Matching is exact and case-sensitive, so toString forms such as "Circle" throw. A null
		// name also throws IllegalArgumentException.
		if ("DEFAULT".equals(markerSymbolName))
			result = DEFAULT;
		else if ("CIRCLE".equals(markerSymbolName))
			result = CIRCLE;
		else if ("DASH".equals(markerSymbolName))
			result = DASH;
		else if ("DIAMOND".equals(markerSymbolName))
			result = DIAMOND;
		else if ("DOT".equals(markerSymbolName))
			result = DOT;
		else if ("NONE".equals(markerSymbolName))
			result = NONE;
		else if ("PICTURE".equals(markerSymbolName))
			result = PICTURE;
		else if ("PLUS".equals(markerSymbolName))
			result = PLUS;
		else if ("SQUARE".equals(markerSymbolName))
			result = SQUARE;
		else if ("STAR".equals(markerSymbolName))
			result = STAR;
		else if ("TRIANGLE".equals(markerSymbolName))
			result = TRIANGLE;
		else if ("X".equals(markerSymbolName))
			result = X;
		else
			throw new IllegalArgumentException("Unknown MarkerSymbol name.");
		return result;
	}

	/** 
		<p>Gets an array of ints that contains all the values of the MarkerSymbol enumeration.</p>
		
		<p>The array is sorted from the lowest to the highest value.</p>
		
		@return Array of MarkerSymbol values.
	*/
	public static int[] getValues()
	{
		// Each value appears once, in ascending order, so the index in this array equals the
		// value.
		return new int[]
		{
			DEFAULT,
			CIRCLE,
			DASH,
			DIAMOND,
			DOT,
			NONE,
			PICTURE,
			PLUS,
			SQUARE,
			STAR,
			TRIANGLE,
			X
		};
	}

	/**
	 * Equals the number of values. Because they are contiguous from 0, a value v is valid exactly
	 * when 0 <= v < length; for example, 11 is valid and 12 is not.
	 */
	public static final int length = 12;
}
