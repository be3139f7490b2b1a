package tika.words;

public final class AxisCrosses
{
	/**
	 * Not instantiable; crossing modes are the plain int constants 0 to 3.
	 */
	private AxisCrosses() {}
	
    /** The axis crosses by an automatically selected value. */
    public static final int AUTOMATIC = 0;
    /** The axis crosses at the maximum value. */
    public static final int MAXIMUM = 1;
    /** The axis crosses at the minimum value. */
    public static final int MINIMUM = 2;
    /** The axis crosses at a custom value. */
    public static final int CUSTOM = 3;
    
    /// <summary>
    /// Returns the number of values in the enum.
    /// </summary>
    public static final int length = 4;
    
    /// <summary>
    /// Returns the name of the specified value of the enum.
    /// </summary>
    /// <param name="axisCrosses">
    /// The value of the enum.
    /// </param>
    public static String getName(int axisCrosses)
    {
        // Unknown values get a message string, not an exception. Check the value first if the name
        // will be passed back to fromName.
        switch (axisCrosses)
        {
            case tika.words.AxisCrosses.AUTOMATIC:
                return "AUTOMATIC";
            case tika.words.AxisCrosses.MAXIMUM:
                return "MAXIMUM";
            case tika.words.AxisCrosses.MINIMUM:
                return "MINIMUM";
            case tika.words.AxisCrosses.CUSTOM:
                return "CUSTOM";
            default:
                return "Unknown AxisCrosses value.";
        }
    }
    
    /// <summary>
    /// Returns a displayable name of the specified value of the enum.
    /// </summary>
    /// <param name="axisCrosses">
    /// The value of the enum.
    /// </param>
    public static String toString(int axisCrosses)
    {
        // Mixed-case display text; fromName does not accept these strings.
        switch (axisCrosses)
        {
            case tika.words.AxisCrosses.AUTOMATIC:
                return "Automatic";
            case tika.words.AxisCrosses.MAXIMUM:
                return "Maximum";
            case tika.words.AxisCrosses.MINIMUM:
                return "Minimum";
            case tika.words.AxisCrosses.CUSTOM:
                return "Custom";
            default:
                return "Unknown AxisCrosses value.";
        }
    }
    
    /// <summary>
    /// Returns the value of the enum by its name.
    /// </summary>
    /// <param name="axisCrossesName">
    /// The name of the enum.
    /// </param>
    public static int fromName(String axisCrossesName)
    {
        // Exact, case-sensitive match against the getName strings. Null matches nothing and
        // reaches the exception below.
        if ("AUTOMATIC".equals(axisCrossesName))
            return tika.words.AxisCrosses.AUTOMATIC;
        if ("MAXIMUM".equals(axisCrossesName))
            return tika.words.AxisCrosses.MAXIMUM;
        if ("MINIMUM".equals(axisCrossesName))
            return tika.words.AxisCrosses.MINIMUM;
        if ("CUSTOM".equals(axisCrossesName))
            return tika.words.AxisCrosses.CUSTOM;
        
        throw new IllegalArgumentException("Unknown AxisCrosses name.");
    }
    
    /// <summary>
    /// Returns a list of values of the enum.
    /// </summary>
    public static int[] getValues()
    {
        // A new array on each call, in numeric order. It has four entries, to match length.
        return new int[]
        {
            tika.words.AxisCrosses.AUTOMATIC,
            tika.words.AxisCrosses.MAXIMUM,
            tika.words.AxisCrosses.MINIMUM,
            tika.words.AxisCrosses.CUSTOM
        };
    }

}
