/*
 * Converts the two wrap-mode constants between int values and names. The class is stateless and
 * cannot be instantiated.
 */
package tika.words;

/** 	Specifies how text wraps within a shape that supports it. */
public final class TextBoxWrapMode 
{
	public final static int SQUARE = 0x00000000;
	/**
	 * Values skip 1, so length (2) is not an upper bound, and 1 maps to the unknown-value text in
	 * getName and toString.
	 */
	public final static int NONE = 0x00000002;

	public final static int length = 2;/* count: 2 */

	private TextBoxWrapMode() 
	{
	}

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

	public static int fromName(String textBoxWrapModeName)
{
		// Matching is case-sensitive, and null throws.
		if ("SQUARE".equals(textBoxWrapModeName)) return SQUARE;
		if ("NONE".equals(textBoxWrapModeName)) return NONE;
		throw new IllegalArgumentException("Unknown TextBoxWrapMode name.");
	}
	public static int[] getValues()
	{
		return new int[] { SQUARE, NONE};
	}
}
