package tika.words;

/**
 * Specifies the type of a watermark layout inside a header.
 */
public final class WatermarkLayout
{
	/**
	 * Watermark will be placed horizontally in the header.
	 */
	public static final int HORIZONTAL = 0;
	/**
	 * Watermark will be placed diagonally in the header.
	 */
	public static final int DIAGONAL = 315;

	/**
	 * DIAGONAL is 315 rather than 1, so the values are not contiguous. length counts constants and
	 * cannot bound a value or size an array indexed by it.
	 */
	public static final int length = 2;

	private WatermarkLayout()
	{
	}

	/**
	 * Returns enum constant name.
	 */
	public static String getName(int watermarkLayout)
	{
		// Any int other than 0 or 315 gets this message instead of an exception.
		switch (watermarkLayout)
		{
			case HORIZONTAL:
				return "HORIZONTAL";
			case DIAGONAL:
				return "DIAGONAL";
			default:
				return "Unknown WatermarkLayout value.";
		}
	}

	/**
	 * Returns human-readable enum constant name.
	 */
	public static String toString(int watermarkLayout)
	{
		switch (watermarkLayout)
		{
			case HORIZONTAL:
				return "Horizontal";
			case DIAGONAL:
				return "Diagonal";
			default:
				return "Unknown WatermarkLayout value.";
		}
	}

	/**
	 * Returns enum constant by name. Use it instead of "valueOf()".
	 */
	public static int fromName(String watermarkLayoutName)
	{
		// Exact, case-sensitive match. The display names "Horizontal" and "Diagonal" from
		// toString, and null, end in the exception.
		if (HORIZONTAL_NAME.equals(watermarkLayoutName))
		{
			return HORIZONTAL;
		}
		if (DIAGONAL_NAME.equals(watermarkLayoutName))
		{
			return DIAGONAL;
		}
		throw new IllegalArgumentException("Unknown WatermarkLayout name.");
	}

	/**
	 * Returns all values of this enum.
	 */
	public static int[] getValues()
	{
		return new int[] { HORIZONTAL, DIAGONAL };
	}

	private static final String HORIZONTAL_NAME = "HORIZONTAL";
	private static final String DIAGONAL_NAME = "DIAGONAL";
}
