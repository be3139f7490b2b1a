/*
 * Defines vertical alignment codes as int constants, with name lookups in both directions. DEFAULT
 * shares the value 0 with NONE, and INLINE is the only negative code.
 */
package tika.words;

/**
 Specifies a vertical alignment.
 */
public final class VerticalAlignment 
{

	public static final int NONE = 0;

	public static final int TOP = 1;

	public static final int CENTER = 2;

	public static final int BOTTOM = 3;

	public static final int INSIDE = 4;

	public static final int OUTSIDE = 5;

	public static final int INLINE = -1;

	/** Same value as NONE. */
	public static final int DEFAULT = 0;

	/**
	 * length is 8, the count of constants, although they hold only seven distinct values.
	 * getValues likewise lists 0 twice.
	 */
	public static final int length = 8;

	private VerticalAlignment()
	{
	}

	public static String getName(int verticalAlignment)
	{
		switch (verticalAlignment)
		{
			// NONE | DEFAULT is 0 | 0, which is 0, so this one case covers both names.
			case NONE | DEFAULT:
				return "NONE | DEFAULT";
			case TOP:
				return "TOP";
			case CENTER:
				return "CENTER";
			case BOTTOM:
				return "BOTTOM";
			case INSIDE:
				return "INSIDE";
			case OUTSIDE:
				return "OUTSIDE";
			case INLINE:
				return "INLINE";
			default:
				return "Unknown VerticalAlignment value.";
		}
	}

	public static String toString(int verticalAlignment)
	{
		switch (verticalAlignment)
		{
			case NONE | DEFAULT:
				return "None | Default";
			case TOP:
				return "Top";
			case CENTER:
				return "Center";
			case BOTTOM:
				return "Bottom";
			case INSIDE:
				return "Inside";
			case OUTSIDE:
				return "Outside";
			case INLINE:
				return "Inline";
			default:
				return "Unknown VerticalAlignment value.";
		}
	}

	public static int fromName(String verticalAlignmentName)
	{
		// NONE and DEFAULT each map to 0. The combined text that getName returns for 0 is not
		// accepted here, and any other text, including null, throws.
		if ("NONE".equals(verticalAlignmentName))
		{
			return VerticalAlignment.NONE;
		}
		else if ("TOP".equals(verticalAlignmentName))
		{
			return VerticalAlignment.TOP;
		}
		else if ("CENTER".equals(verticalAlignmentName))
		{
			return VerticalAlignment.CENTER;
		}
		else if ("BOTTOM".equals(verticalAlignmentName))
		{
			return VerticalAlignment.BOTTOM;
		}
		else if ("INSIDE".equals(verticalAlignmentName))
		{
			return VerticalAlignment.INSIDE;
		}
		else if ("OUTSIDE".equals(verticalAlignmentName))
		{
			return VerticalAlignment.OUTSIDE;
		}
		else if ("INLINE".equals(verticalAlignmentName))
		{
			return VerticalAlignment.INLINE;
		}
		else if ("DEFAULT".equals(verticalAlignmentName))
		{
			return VerticalAlignment.DEFAULT;
		}
		else
		{
			throw new IllegalArgumentException("Unknown VerticalAlignment name.");
		}
	}

	public static int[] getValues()
	{
		// Builds a new array on each call, in declaration order, so callers may change it freely.
		return new int[] { NONE, TOP, CENTER, BOTTOM, INSIDE, OUTSIDE, INLINE, DEFAULT };
	}
}
