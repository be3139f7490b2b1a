/*
 * Maps the three balloon-revision codes, 0 to 2, to constant names and display names and back. An
 * unknown code yields a message string rather than an exception, while fromName throws
 * IllegalArgumentException for an unknown or null name.
 */
package tika.words;

/**
 * Specifies which revisions are shown inside balloons.
 */
public final class ShowInBalloons 
{
	private ShowInBalloons() 
	{
	}
	
    public final static int FORMAT_AND_DELETE = 2;
    public final static int NONE = 0;
    public final static int FORMAT = 1;

    /**
     * Equals the number of codes, because the codes run from 0 to 2 without gaps.
     */
    public final static int length = 3;
	
	public static String getName(int val)
	{
		switch (val)
		{
			case FORMAT_AND_DELETE: return "FORMAT_AND_DELETE";
			case NONE: return "NONE";
			case FORMAT: return "FORMAT";
		}
		
		return "Unknown ShowInBalloons value.";
	}

	public static String toString(int val)
	{
		switch (val)
		{
			case FORMAT_AND_DELETE: return "FormatAndDelete";
			case NONE: return "None";
			case FORMAT: return "Format";
		}
		
		return "Unknown ShowInBalloons value.";
	}

	public static int fromName(String name)
	{
		     if ("FORMAT_AND_DELETE".equals(name)) return FORMAT_AND_DELETE;
		else if ("NONE".equals(name)) return NONE;
		else if ("FORMAT".equals(name)) return FORMAT;
		
		throw new IllegalArgumentException("Unknown ShowInBalloons name.");
	}

	/** Returns an int array that holds all of the possible values of this enum. */
	public static int[] getValues()
	{
		// Lists the codes in ascending order, unlike the declaration order above.
		return new int[]
			{	
				NONE,	
				FORMAT,	
				FORMAT_AND_DELETE,			
			};
	}
}
