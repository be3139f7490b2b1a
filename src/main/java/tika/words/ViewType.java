/*
 * Defines view type codes as int constants, with name conversions in both directions. READING
 * shares 0 with NONE, and no constant uses 2.
 */
package tika.words;

/**
 Represents the current view type of the document.
 */
public final class ViewType 
{
		public static final int NONE = 0;

		/** Same value as NONE. */
		public static final int READING = 0;

		public static final int PAGE_LAYOUT = 1;

		public static final int OUTLINE = 3;

		public static final int NORMAL = 4;

		public static final int WEB = 5;

	/**
	 * length counts the six constants, not the distinct values, of which there are five.
	 */
	public static final int length = 6;

	private ViewType()
	{
	}

	public static String getName(int viewType)
	{
		switch (viewType)
		{
			// NONE | READING is 0 | 0, that is 0, so one label serves both names.
			case NONE | READING:
                return "NONE | READING";
			case PAGE_LAYOUT:
				return "PAGE_LAYOUT";
			case OUTLINE:
				return "OUTLINE";
			case NORMAL:
				return "NORMAL";
			case WEB:
				return "WEB";
			default:
				return "Unknown ViewType value.";
		}
	}

	/**
	 * toString gives display text such as "PageLayout", which fromName does not accept.
	 */
	public static String toString(int viewType)
	{
		switch (viewType)
		{
			case NONE | READING:
				return "None | Reading";
			case PAGE_LAYOUT:
				return "PageLayout";
			case OUTLINE:
				return "Outline";
			case NORMAL:
				return "Normal";
			case WEB:
				return "Web";
			default:
				return "Unknown ViewType value.";
		}
	}

	public static int fromName(String viewTypeName)
	{
		// Both "NONE" and "READING" give 0. Unknown or null names throw IllegalArgumentException.
		if ("NONE".equals(viewTypeName))
		{
			return ViewType.NONE;
		}
		else if ("READING".equals(viewTypeName))
		{
			return ViewType.READING;
		}
		else if ("PAGE_LAYOUT".equals(viewTypeName))
		{
			return ViewType.PAGE_LAYOUT;
		}
		else if ("OUTLINE".equals(viewTypeName))
		{
			return ViewType.OUTLINE;
		}
		else if ("NORMAL".equals(viewTypeName))
		{
			return ViewType.NORMAL;
		}
		else if ("WEB".equals(viewTypeName))
		{
			return ViewType.WEB;
		}
		else
		{
			throw new IllegalArgumentException("Unknown ViewType name.");
		}
	}

	public static int[] getValues()
	{
		// 0 appears twice because NONE and READING are both listed.
		return new int[] { NONE, READING, PAGE_LAYOUT, OUTLINE, NORMAL, WEB };
	}
}
