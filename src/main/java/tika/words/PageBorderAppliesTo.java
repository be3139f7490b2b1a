/*
 * Int enumeration of which pages a page border applies to. It has three parallel conversions:
 * getName gives the constant's identifier, toString gives a camel-case label, and fromName maps an
 * identifier back to its int, so getName and fromName round-trip for 0 to 2.
 */
package tika.words;

public final class PageBorderAppliesTo
{
	public final static int ALL_PAGES = 0;

	public final static int FIRST_PAGE = 1;

	public final static int OTHER_PAGES = 2;

	/**
	 * Count of defined values, matching the three entries getValues returns.
	 */
	public final static int length = 3;

	private PageBorderAppliesTo()
	{
	}

	public final static String getName(int pageBorderAppliesTo)
	{
		switch (pageBorderAppliesTo)
		{
		case 0:
			return "ALL_PAGES";
		case 1:
			return "FIRST_PAGE";
		case 2:
			return "OTHER_PAGES";
		default:
			return "Unknown PageBorderAppliesTo value.";
		}
	}

	public final static String toString(int pageBorderAppliesTo)
	{
		switch (pageBorderAppliesTo)
		{
		case 0:
			return "AllPages";
		case 1:
			return "FirstPage";
		case 2:
			return "OtherPages";
		default:
			return "Unknown PageBorderAppliesTo value.";
		}
	}

	public final static int fromName(String pageBorderAppliesToName)
	{
		if ("ALL_PAGES".equals(pageBorderAppliesToName))
			return 0;
		else if ("FIRST_PAGE".equals(pageBorderAppliesToName))
			return 1;
		else if ("OTHER_PAGES".equals(pageBorderAppliesToName))
			return 2;
		// Only the exact upper-case identifiers match; labels such as "AllPages" and null end
		// here.
		throw new IllegalArgumentException("Unknown PageBorderAppliesTo name.");
	}

	public final static int[] getValues()
	{
		return new int[] { 0, 1, 2 };
	}
}
