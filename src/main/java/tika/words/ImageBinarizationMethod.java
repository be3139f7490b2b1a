package tika.words;

/**
 Specifies how the binarization filter modifies pixel colors.
*/
public final class ImageBinarizationMethod
{
	/** 
	 If the image pixel has a luminosity value greater than the threshold, it will be converted to white,
	 otherwise to black.
	*/
	public static final int THRESHOLD = 0;
	/** 
	 Floyd-Steinberg dithering.
	*/
	public static final int FLOYD_STEINBERG_DITHERING = 1;
	/**
	 * Count of constants; values run from 0 to length - 1 with no gaps.
	 */
	public static final int length = 2;
	
	private ImageBinarizationMethod()
	{
	}
	
	/**
	 * Returns the constant's identifier; unknown values return a message string instead of
	 * throwing.
	 */
	public static String getName(int imageBinarizationMethod)
	{
		switch (imageBinarizationMethod)
		{
			case ImageBinarizationMethod.THRESHOLD: return "THRESHOLD";
			case ImageBinarizationMethod.FLOYD_STEINBERG_DITHERING: return "FLOYD_STEINBERG_DITHERING";
			default: return "Unknown ImageBinarizationMethod value.";
		}
	}
	
	/**
	 * Display form, which fromName does not accept.
	 */
	public static String toString(int imageBinarizationMethod)
	{
		switch (imageBinarizationMethod)
		{
			case ImageBinarizationMethod.THRESHOLD: return "Threshold";
			case ImageBinarizationMethod.FLOYD_STEINBERG_DITHERING: return "FloydSteinbergDithering";
			default: return "Unknown ImageBinarizationMethod value.";
		}
	}
	
	/**
	 * Only the exact upper-case identifiers match; null or any other text throws.
	 */
	public static int fromName(String imageBinarizationMethodName)
	{
		if ("THRESHOLD".equals(imageBinarizationMethodName)) return ImageBinarizationMethod.THRESHOLD;
		if ("FLOYD_STEINBERG_DITHERING".equals(imageBinarizationMethodName)) return ImageBinarizationMethod.FLOYD_STEINBERG_DITHERING;
		throw new IllegalArgumentException("Unknown ImageBinarizationMethod name.");
	}

	public static int[] getValues()
	{
		// A new array on each call, so callers may modify it.
		return new int[] { 
			ImageBinarizationMethod.THRESHOLD, 
			ImageBinarizationMethod.FLOYD_STEINBERG_DITHERING,
		};
	}
}
