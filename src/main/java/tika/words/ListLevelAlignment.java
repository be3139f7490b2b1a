package tika.words;

/**
 * Specifies the horizontal alignment of the number in the list level.
 *
 */
public final class ListLevelAlignment
{
	/**
	 * The number is aligned on the left of the text position.
	 */
	public static final int LEFT = 0;

	/**
	 * The number is aligned in the center of the text position.
	 */
	public static final int CENTER = 1;

	/**
	 * The number is aligned on the right of the text position.
	 */
	public static final int RIGHT = 2;

	/** The number of values of this type. */
	public static final int length = 3;

	private ListLevelAlignment()
	{
	}

	public static String getName(int listLevelAlignment)
	{
		switch (listLevelAlignment)
		{
			case LEFT:
				return "LEFT";
			case CENTER:
				return "CENTER";
			case RIGHT:
				return "RIGHT";
			default:
				return "Unknown ListLevelAlignment value.";
		}
	}

	public static String toString(int listLevelAlignment)
	{
		switch (listLevelAlignment)
		{
			case LEFT:
				return "Left";
			case CENTER:
				return "Center";
			case RIGHT:
				return "Right";
			default:
				return "Unknown ListLevelAlignment value.";
		}
	}

	public static int fromName(String listLevelAlignmentName)
	{
		if ("LEFT".equals(listLevelAlignmentName))
		{
			return LEFT;
		}
		else if ("CENTER".equals(listLevelAlignmentName))
		{
			return CENTER;
		}
		else if ("RIGHT".equals(listLevelAlignmentName))
		{
			return RIGHT;
		}
		else
		{
			throw new IllegalArgumentException("Unknown ListLevelAlignment name.");
		}
	}

	public static int[] getValues()
	{
		return new int[] { LEFT, CENTER, RIGHT };
	}
}
