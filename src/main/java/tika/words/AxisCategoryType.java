package tika.words;

public final class AxisCategoryType
{
	/**
	 * Not instantiable; category types are plain int constants.
	 */
	private AxisCategoryType() {}
	
    /** Automatically determine between this and time axis category types. */
    public static final int AUTOMATIC = 0;
    /** A non-time axis. */
    public static final int CATEGORY = 1;
    /** A time-scaled axis. */
    public static final int TIME = 2;
    
    /// <summary>
    /// Returns the number of values in the enum.
    /// </summary>
    public static final int length = 3;
    
    /// <summary>
    /// Returns the name of the specified value of the enum.
    /// </summary>
    /// <param name="axisCategoryType">
    /// The value of the enum.
    /// </param>
    public static String getName(int axisCategoryType)
    {
        // Unknown values get a message string instead of an exception, so the result is not always
        // a name fromName will accept.
        switch (axisCategoryType)
        {
            case tika.words.AxisCategoryType.AUTOMATIC:
                return "AUTOMATIC";
            case tika.words.AxisCategoryType.CATEGORY:
                return "CATEGORY";
            case tika.words.AxisCategoryType.TIME:
                return "TIME";
            default:
                return "Unknown AxisCategoryType value.";
        }
    }
    
    /// <summary>
    /// Returns a displayable name of the specified value of the enum.
    /// </summary>
    /// <param name="axisCategoryType">
    /// The value of the enum.
    /// </param>
    public static String toString(int axisCategoryType)
    {
        // Display text only; fromName does not accept it.
        switch (axisCategoryType)
        {
            case tika.words.AxisCategoryType.AUTOMATIC:
                return "Automatic";
            case tika.words.AxisCategoryType.CATEGORY:
                return "Category";
            case tika.words.AxisCategoryType.TIME:
                return "Time";
            default:
                return "Unknown AxisCategoryType value.";
        }
    }
    
    /// <summary>
    /// Returns the value of the enum by its name.
    /// </summary>
    /// <param name="axisCategoryTypeName">
    /// The name of the enum.
    /// </param>
    public static int fromName(String axisCategoryTypeName)
    {
        // Only the exact upper-case names from getName are accepted. Null and display names such
        // as Automatic reach the exception.
        if ("AUTOMATIC".equals(axisCategoryTypeName))
            return tika.words.AxisCategoryType.AUTOMATIC;
        if ("CATEGORY".equals(axisCategoryTypeName))
            return tika.words.AxisCategoryType.CATEGORY;
        if ("TIME".equals(axisCategoryTypeName))
            return tika.words.AxisCategoryType.TIME;
        
        throw new IllegalArgumentException("Unknown AxisCategoryType name.");
    }
    
    /// <summary>
    /// Returns a list of values of the enum.
    /// </summary>
    public static int[] getValues()
    {
        // A new array on each call, in numeric order. Its size must match length, which is 3.
        return new int[]
        {
        	tika.words.AxisCategoryType.AUTOMATIC,
        	tika.words.AxisCategoryType.CATEGORY,
        	tika.words.AxisCategoryType.TIME
        };
    }
}
