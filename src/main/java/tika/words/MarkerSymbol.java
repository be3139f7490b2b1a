/*
 * Lists the chart data marker symbols as contiguous int codes 0 through 11 and converts between
 * each code, its upper-case name and its CamelCase label. Unlike the mail merge types, DEFAULT (0)
 * and NONE (5) are different values here.
 */
package tika.words;

/**
Specifies the symbol for the data marker in a chart.
*/
public final class MarkerSymbol
{
	/**
	Default.
	*/
	public final static int DEFAULT = 0;

	/**
	Circle.
	*/
	public final static int CIRCLE = 1;

	/**
	Dash.
	*/
	public final static int DASH = 2;

	/**
	Diamond.
	*/
	public final static int DIAMOND = 3;

	/**
	Dot.
	*/
	public final static int DOT = 4;

	/**
	No marker.
	*/
	public final static int NONE = 5;

	/**
	Picture.
	*/
	public final static int PICTURE = 6;

	/**
	Plus.
	*/
	public final static int PLUS = 7;

	/**
	Square.
	*/
	public final static int SQUARE = 8;

	/**
	Star.
	*/
	public final static int STAR = 9;

	/**
	Triangle.
	*/
	public final static int TRIANGLE = 10;

	/**
	X.
	*/
	public final static int X = 11;

	/**
	 * One past X, the highest code, so with the codes contiguous from 0 a value v is listed
	 * exactly when 0 <= v < length; it also matches the size of the getValues array.
	 */
	public final static int length = 12;

	private MarkerSymbol() {}

	/**
	Converts a MarkerSymbol value to its name.
	*/
	public static String getName(int markerSymbol)
	{
		// Any code outside 0 to 11 reaches the default and returns a text instead of throwing, so
		// callers must compare the result to detect bad input.
		switch (markerSymbol)
		{
			case MarkerSymbol.DEFAULT:
				return "DEFAULT";

			case MarkerSymbol.CIRCLE:
				return "CIRCLE";

			case MarkerSymbol.DASH:
				return "DASH";

			case MarkerSymbol.DIAMOND:
				return "DIAMOND";

			case MarkerSymbol.DOT:
				return "DOT";

			case MarkerSymbol.NONE:
				return "NONE";

			case MarkerSymbol.PICTURE:
				return "PICTURE";

			case MarkerSymbol.PLUS:
				return "PLUS";

			case MarkerSymbol.SQUARE:
				return "SQUARE";

			case MarkerSymbol.STAR:
				return "STAR";

			case MarkerSymbol.TRIANGLE:
				return "TRIANGLE";

			case MarkerSymbol.X:
				return "X";

			default:
				return "Unknown MarkerSymbol value.";
		}
	}

	/**
	Converts a MarkerSymbol value to a string.
	*/
	public static String toString(int markerSymbol)
	{
		// These labels differ from the getName results only in letter case, and X is the same in
		// both.
		switch (markerSymbol)
		{
			case MarkerSymbol.DEFAULT:
				return "Default";

			case MarkerSymbol.CIRCLE:
				return "Circle";

			case MarkerSymbol.DASH:
				return "Dash";

			case MarkerSymbol.DIAMOND:
				return "Diamond";

			case MarkerSymbol.DOT:
				return "Dot";

			case MarkerSymbol.NONE:
				return "None";

			case MarkerSymbol.PICTURE:
				return "Picture";

			case MarkerSymbol.PLUS:
				return "Plus";

			case MarkerSymbol.SQUARE:
				return "Square";

			case MarkerSymbol.STAR:
				return "Star";

			case MarkerSymbol.TRIANGLE:
				return "Triangle";

			case MarkerSymbol.X:
				return "X";

			default:
				return "Unknown MarkerSymbol value.";
		}
	}

	/**
	Converts a MarkerSymbol name to value.
	*/
	public static int fromName(String markerSymbolName)
	{
		// Only the upper-case names from getName match, exactly and case-sensitively; a CamelCase
		// label from toString such as "Circle", or null, falls through to the exception.
		if ("DEFAULT".equals(markerSymbolName))
		{
			return MarkerSymbol.DEFAULT;
		}

		if ("CIRCLE".equals(markerSymbolName))
		{
			return MarkerSymbol.CIRCLE;
		}

		if ("DASH".equals(markerSymbolName))
		{
			return MarkerSymbol.DASH;
		}

		if ("DIAMOND".equals(markerSymbolName))
		{
			return MarkerSymbol.DIAMOND;
		}

		if ("DOT".equals(markerSymbolName))
		{
			return MarkerSymbol.DOT;
		}

		if ("NONE".equals(markerSymbolName))
		{
			return MarkerSymbol.NONE;
		}

		if ("PICTURE".equals(markerSymbolName))
		{
			return MarkerSymbol.PICTURE;
		}

		if ("PLUS".equals(markerSymbolName))
		{
			return MarkerSymbol.PLUS;
		}

		if ("SQUARE".equals(markerSymbolName))
		{
			return MarkerSymbol.SQUARE;
		}

		if ("STAR".equals(markerSymbolName))
		{
			return MarkerSymbol.STAR;
		}

		if ("TRIANGLE".equals(markerSymbolName))
		{
			return MarkerSymbol.TRIANGLE;
		}

		if ("X".equals(markerSymbolName))
		{
			return MarkerSymbol.X;
		}

		throw new IllegalArgumentException("Unknown MarkerSymbol name.");
	}

	public static int[] getValues()
	{
		// Built fresh on each call in code order, so index i holds code i, from DEFAULT at 0 to X
		// at 11.
		return new int[] {
			MarkerSymbol.DEFAULT,
			MarkerSymbol.CIRCLE,
			MarkerSymbol.DASH,
			MarkerSymbol.DIAMOND,
			MarkerSymbol.DOT,
			MarkerSymbol.NONE,
			MarkerSymbol.PICTURE,
			MarkerSymbol.PLUS,
			MarkerSymbol.SQUARE,
			MarkerSymbol.STAR,
			MarkerSymbol.TRIANGLE,
			MarkerSymbol.X
		};
	}
}
