package tika.words;

public final class ComparisonTargetType 
{
	private ComparisonTargetType() 
	{}

	/**
	 * CompareOptions.getTarget holds these ints, with CURRENT as its default.
	 */
	public static final int CURRENT = 0;
	public static final int NEW = 1;
	
	public static final int length = 2;

	/**
	 Returns the Name of the ComparisonTargetType member.
	 
	 @param comparisonTargetType The member of the ComparisonTargetType class.
	 @return Name of the ComparisonTargetType member.
	 */
	public static String getName(int comparisonTargetType) 
	{
		switch (comparisonTargetType)
		{
			case CURRENT:
				return "CURRENT";
			case NEW:
				return "NEW";
		}

			// Unknown values return this text rather than throwing, unlike fromName.
			return "Unknown ComparisonTargetType value.";
	}

	/**
	 Returns the display string of the ComparisonTargetType member.
	 
	 @param comparisonTargetType The member of the ComparisonTargetType class.
	 @return Display string of the ComparisonTargetType member.
	 */
	public static String toString(int comparisonTargetType) 
	{
		switch (comparisonTargetType)
		{
			case CURRENT:
				return "Current";
			case NEW:
				return "New";
		}

			return "Unknown ComparisonTargetType value.";
	}

	/**
	 Returns the ComparisonTargetType member specified by name.
	 
	 @param comparisonTargetType The name of the ComparisonTargetType member.
	 @return The ComparisonTargetType member.
	 */
	public static int fromName(String comparisonTargetType) 
	{
		// Matching is exact and case-sensitive; null or any other string throws
		// IllegalArgumentException.
		if ("CURRENT".equals(comparisonTargetType))
			return CURRENT;
		if ("NEW".equals(comparisonTargetType))
			return NEW;

			throw new IllegalArgumentException("Unknown ComparisonTargetType name.");
	}
	
	public static int[] getValues()
	{
		// A new array is built on each call, so callers may change it without affecting others.
		return new int[] { CURRENT, NEW };
	}
}
