/*
 * Names the three ways a style sheet can be placed, as int codes 0 to 2, and maps between codes
 * and names. getName gives upper-case names, which fromName accepts back; toString gives
 * title-case names.
 */
package tika.words;

public final class CssStyleSheetType
{
	private CssStyleSheetType() {}

	public final static int INLINE = 0;
	public final static int EMBEDDED = 1;
	public final static int EXTERNAL = 2;
	/**
	 * The number of codes, matching the size of getValues.
	 */
	public final static int length = 3;

	public static String getName(int cssStyleSheetType) 
	{
		switch (cssStyleSheetType)
		{
			case INLINE: return "INLINE";
			case EMBEDDED: return "EMBEDDED";
			case EXTERNAL: return "EXTERNAL";
			// Unknown codes get a message string rather than an exception; fromName, by contrast,
			// throws.
			default: return "Unknown CssStyleSheetType value.";
		}
	}

	public static String toString(int cssStyleSheetType) 
	{
		switch (cssStyleSheetType)
		{
			case INLINE: return "Inline";
			case EMBEDDED: return "Embedded";
			case EXTERNAL: return "External";
			default: return "Unknown CssStyleSheetType value.";
		}
	}

	public static int fromName(String cssStyleSheetTypeName) 
	{
		// Matching is exact and case-sensitive, so "Inline" from toString, or null, ends in the
		// exception.
		if ("INLINE".equals(cssStyleSheetTypeName)) return INLINE;
		if ("EMBEDDED".equals(cssStyleSheetTypeName)) return EMBEDDED;
		if ("EXTERNAL".equals(cssStyleSheetTypeName)) return EXTERNAL;
		throw new IllegalArgumentException("Unknown CssStyleSheetType name.");
	}

	public static int[] getValues()
	{
		// A new array is returned on each call, so callers may change it freely.
		return new int[] {
			INLINE,
			EMBEDDED,
			EXTERNAL,
		};
	}
}
