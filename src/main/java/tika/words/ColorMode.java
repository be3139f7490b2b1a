package tika.words;

public final class ColorMode 
{
	private ColorMode()
	{
	}

	public static final int NORMAL = 0;

	public static final int GRAYSCALE = 1;
	
	/**
	 * Count of members; keep it equal to the size of the getValues array when adding a member.
	 */
	public static final int length = 2;

	/**
	 Returns the Name of the ColorMode member.
	 
	 @param colorMode The member of the ColorMode class.
	 @return Name of the ColorMode member.
	 */
	public static String getName(int colorMode) 
	{
		switch (colorMode)
		{
			case NORMAL:
				return "NORMAL";
			case GRAYSCALE:
				return "GRAYSCALE";
		}

			// Unknown values return this text rather than throwing, unlike fromName.
			return "Unknown ColorMode value.";
	}

	/**
	 Returns the display string of the ColorMode member.
	 
	 @param colorMode The member of the ColorMode class.
	 @return Display string of the ColorMode member.
	 */
	public static String toString(int colorMode) 
	{
		switch (colorMode)
		{
			case NORMAL:
				return "Normal";
			case GRAYSCALE:
				return "Grayscale";
		}

			return "Unknown ColorMode value.";
	}

	/**
	 Returns the ColorMode member specified by name.
	 
	 @param colorMode The name of the ColorMode member.
	 @return The ColorMode member.
	 */
	public static int fromName(String colorMode) 
	{
		// Matching is exact and case-sensitive; null or any other string throws.
		if ("NORMAL".equals(colorMode))
			return NORMAL;
		if ("GRAYSCALE".equals(colorMode))
			return GRAYSCALE;

			throw new IllegalArgumentException("Unknown ColorMode name.");
	}
	
	public static int[] getValues()
	{
		return new int[] { NORMAL, GRAYSCALE };
	}
}
