/*
 * Maps the three color-mode constants to upper-case names and mixed-case display strings, and
 * back; fromName accepts exactly what getName returns, so fromName(getName(x)) gives x for each
 * defined value.
 */
package tika.words;

/**
 Specifies color mode for image processing.
*/
public final class ImageColorMode
{
	/** Does not change image color mode. */
	public static final int NONE = 0;
	/** Converts the image to grayscale. */
	public static final int GRAYSCALE = 1;
	/** Converts the image to black-and-white. */
	public static final int BLACK_AND_WHITE = 2;
	/**
	 * Equals the size of the array getValues returns.
	 */
	public static final int length = 3;
	
	private ImageColorMode()
	{
	}
	
	public static String getName(int imageColorMode)
	{
		switch (imageColorMode)
		{
			case ImageColorMode.NONE: return "NONE";
			case ImageColorMode.GRAYSCALE: return "GRAYSCALE";
			case ImageColorMode.BLACK_AND_WHITE: return "BLACK_AND_WHITE";
			// An unknown value yields this message rather than an exception, unlike fromName.
			default: return "Unknown ImageColorMode value.";
		}
	}
	
	public static String toString(int imageColorMode)
	{
		switch (imageColorMode)
		{
			case ImageColorMode.NONE: return "None";
			case ImageColorMode.GRAYSCALE: return "Grayscale";
			case ImageColorMode.BLACK_AND_WHITE: return "BlackAndWhite";
			default: return "Unknown ImageColorMode value.";
		}
	}
	
	public static int fromName(String imageColorModeName)
	{
		if ("NONE".equals(imageColorModeName)) return ImageColorMode.NONE;
		if ("GRAYSCALE".equals(imageColorModeName)) return ImageColorMode.GRAYSCALE;
		if ("BLACK_AND_WHITE".equals(imageColorModeName)) return ImageColorMode.BLACK_AND_WHITE;
		// Matching is exact and case-sensitive, so toString output such as "Grayscale" throws
		// here, and so does null.
		throw new IllegalArgumentException("Unknown ImageColorMode name.");
	}

	public static int[] getValues()
	{
		// A new array is built on each call.
		return new int[] { 
			ImageColorMode.NONE, 
			ImageColorMode.GRAYSCALE,
			ImageColorMode.BLACK_AND_WHITE,
		};
	}
}
