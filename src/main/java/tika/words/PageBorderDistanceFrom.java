/*
 * Int enumeration of what a page border's distance is measured from, 0 for text and 1 for the page
 * edge. getName and fromName convert between values and their identifiers, and toString gives
 * camel-case labels.
 */
package tika.words;

public final class PageBorderDistanceFrom
{
	public final static int TEXT = 0;

	/**
	 * Edge of the page.
	 */
	public final static int PAGE_EDGE = 1;

	public final static int length = 2;

	private PageBorderDistanceFrom()
	{
	}

	public final static String getName(int pageBorderDistanceFrom)
	{
		switch (pageBorderDistanceFrom)
		{
		case 0:
			return "TEXT";
		case 1:
			return "PAGE_EDGE";
		default:
			return "Unknown PageBorderDistanceFrom value.";
		}
	}

	public final static String toString(int pageBorderDistanceFrom)
	{
		switch (pageBorderDistanceFrom)
		{
		case 0:
			return "Text";
		case 1:
			return "PageEdge";
		default:
			return "Unknown PageBorderDistanceFrom value.";
		}
	}

	public final static int fromName(String pageBorderDistanceFromName)
	{
		if ("TEXT".equals(pageBorderDistanceFromName))
			return 0;
		else if ("PAGE_EDGE".equals(pageBorderDistanceFromName))
			return 1;
		// Only the upper-case identifiers from getName are accepted; labels from toString such as
		// "PageEdge" land here.
		throw new IllegalArgumentException(
				"Unknown PageBorderDistanceFrom name.");
	}

	public final static int[] getValues()
	{
		return new int[] { 0, 1 };
	}
}
