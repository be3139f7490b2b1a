package tika.words;

/// <summary>
/// Specifies the orientation of text in a shape or table cell.
/// </summary>
final public class TextOrientation
{
	/// <summary>
	/// Rotation of the text in a table cell or a text box by 0 degrees.
	/// </summary>
	public final static int HORIZONTAL = 0;
	/// <summary>
	/// Rotation of the text downward by 90 degrees.
	/// </summary>
	public final static int DOWNWARD = 1;
	/// <summary>
	/// Rotation of the text upward by 270 degrees.
	/// </summary>
	public final static int UPWARD = 3;
	/// <summary>
	/// Horizontal rotated far east.
	/// </summary>
	public final static int HORIZONTAL_ROTATED_FAR_EAST = 4;
	/// <summary>
	/// Specifies far east vertical.
	/// </summary>
	public final static int VERTICAL_FAR_EAST = 5;
	/// <summary>
	/// Specifies far east vertical and rotated.
	/// </summary>
	public final static int VERTICAL_ROTATED_FAR_EAST = 7;

	/**
	 * Counts the six named constants, not the value range. The values are sparse (2 and 6 are
	 * unused) and reach 7, so length is neither an upper bound nor an array size indexed by value.
	 */
	public final static int length = 6;

	/// <summary>
	/// Returns a name of a TextOrientation constant.
	/// </summary>
	public static String getName(int textOrientation)
	{
		// The values 2 and 6 fall to the default branch like any other unknown value.
		switch (textOrientation)
		{
			case TextOrientation.HORIZONTAL: return "HORIZONTAL";
			case TextOrientation.DOWNWARD: return "DOWNWARD";
			case TextOrientation.UPWARD: return "UPWARD";
			case TextOrientation.HORIZONTAL_ROTATED_FAR_EAST: return "HORIZONTAL_ROTATED_FAR_EAST";
			case TextOrientation.VERTICAL_FAR_EAST: return "VERTICAL_FAR_EAST";
			case TextOrientation.VERTICAL_ROTATED_FAR_EAST: return "VERTICAL_ROTATED_FAR_EAST";
			default: return "Unknown TextOrientation value.";
		}
	}

	/// <summary>
	/// Returns a friendly name of a TextOrientation constant.
	/// </summary>
	public static String toString(int textOrientation)
	{
		switch (textOrientation)
		{
			case TextOrientation.HORIZONTAL: return "Horizontal";
			case TextOrientation.DOWNWARD: return "Downward";
			case TextOrientation.UPWARD: return "Upward";
			case TextOrientation.HORIZONTAL_ROTATED_FAR_EAST: return "HorizontalRotatedFarEast";
			case TextOrientation.VERTICAL_FAR_EAST: return "VerticalFarEast";
			case TextOrientation.VERTICAL_ROTATED_FAR_EAST: return "VerticalRotatedFarEast";
			default: return "Unknown TextOrientation value.";
		}
	}

	/**
	 * These literals must stay equal to the constants above, since the values skip 2 and 6. Null
	 * or unknown names throw IllegalArgumentException.
	 */
	public static int fromName(String textOrientationName)
	{
		if ("HORIZONTAL".equals(textOrientationName)) return 0;
		if ("DOWNWARD".equals(textOrientationName)) return 1;
		if ("UPWARD".equals(textOrientationName)) return 3;
		if ("HORIZONTAL_ROTATED_FAR_EAST".equals(textOrientationName)) return 4;
		if ("VERTICAL_FAR_EAST".equals(textOrientationName)) return 5;
		if ("VERTICAL_ROTATED_FAR_EAST".equals(textOrientationName)) return 7;

		throw new IllegalArgumentException("Unknown TextOrientation name.");
	}

	/// <summary>
	/// Returns an array of TextOrientation constants.
	/// </summary>
    public static int[] getValues()
	{
        // Enumerate values with this array, not with 0..length-1.
        return new int[]
        {
            TextOrientation.HORIZONTAL,
            TextOrientation.DOWNWARD,
            TextOrientation.UPWARD,
            TextOrientation.HORIZONTAL_ROTATED_FAR_EAST,
            TextOrientation.VERTICAL_FAR_EAST,
            TextOrientation.VERTICAL_ROTATED_FAR_EAST,
        };
	}

	/// <summary>
	/// Disable initialization.
	/// </summary>
	private TextOrientation()
	{
	}
}
