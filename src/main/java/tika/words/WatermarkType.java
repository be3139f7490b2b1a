package tika.words;

/**
 * Specifies the type of a watermark inside a header.
 */
public final class WatermarkType
{
	/**
	 * A text will be used for creation of a watermark inside a header.
	 */
	public static final int TEXT = 0;
	/**
	 * A picture will be used for creation of a watermark inside a header.
	 */
	public static final int IMAGE = 1;
	/**
	 * No watermark.
	 */
	public static final int NONE = 2;

	/**
	 * The values run densely from 0 to 2, so length is one past NONE and can size an array indexed
	 * by type.
	 */
	public static final int length = 3;

	private WatermarkType()
	{
	}

	/**
	 * Returns enum constant name.
	 */
	public static String getName(int watermarkType)
	{
		// Unknown values return a message, not a name fromName accepts.
		switch (watermarkType)
		{
			case TEXT:
				return "TEXT";
			case IMAGE:
				return "IMAGE";
			case NONE:
				return "NONE";
			default:
				return "Unknown WatermarkType value.";
		}
	}

	/**
	 * Returns human-readable enum constant name.
	 */
	public static String toString(int watermarkType)
	{
		switch (watermarkType)
		{
			case TEXT:
				return "Text";
			case IMAGE:
				return "Image";
			case NONE:
				return "None";
			default:
				return "Unknown WatermarkType value.";
		}
	}

	/**
	 * Returns enum constant by name. Use it instead of "valueOf()".
	 */
	public static int fromName(String watermarkTypeName)
	{
		// Exact, case-sensitive match. Display names from toString and null fall through to the
		// exception.
		if (TEXT_NAME.equals(watermarkTypeName))
		{
			return TEXT;
		}
		if (IMAGE_NAME.equals(watermarkTypeName))
		{
			return IMAGE;
		}
		if (NONE_NAME.equals(watermarkTypeName))
		{
			return NONE;
		}
		throw new IllegalArgumentException("Unknown WatermarkType name.");
	}

	/**
	 * Returns all values of this enum.
	 */
	public static int[] getValues()
	{
		// A fresh array is built on each call, in numeric order.
		return new int[] { TEXT, IMAGE, NONE };
	}

	private static final String TEXT_NAME = "TEXT";
	private static final String IMAGE_NAME = "IMAGE";
	private static final String NONE_NAME = "NONE";
}
