package tika.words;

public final class AxisTickMark
{
	/**
	 * Not instantiable; tick mark styles are the int constants 0 to 3.
	 */
	private AxisTickMark() {}
	
    /** Tick marks cross the axis. */
    public static final int CROSS = 0;
    /** Tick marks are inside the plot area. */
    public static final int INSIDE = 1;
    /** Tick marks are outside the plot area. */
    public static final int OUTSIDE = 2;
    /** Tick marks are not displayed. */
    public static final int NONE = 3;
    
    /// <summary>
    /// Returns the number of values in the enum.
    /// </summary>
    public static final int length = 4;
    
    /// <summary>
    /// Returns the name of the specified value of the enum.
    /// </summary>
    /// <param name="axisTickMark">
    /// The value of the enum.
    /// </param>
    public static String getName(int axisTickMark)
    {
        // Unknown values return a message string instead of throwing, so do not assume the result
        // is valid for fromName.
        switch (axisTickMark)
        {
            case tika.words.AxisTickMark.CROSS:
                return "CROSS";
            case tika.words.AxisTickMark.INSIDE:
                return "INSIDE";
            case tika.words.AxisTickMark.OUTSIDE:
                return "OUTSIDE";
            case tika.words.AxisTickMark.NONE:
                return "NONE";
            default:
                return "Unknown AxisTickMark value.";
        }
    }
    
    /// <summary>
    /// Returns a displayable name of the specified value of the enum.
    /// </summary>
    /// <param name="axisTickMark">
    /// The value of the enum.
    /// </param>
    public static String toString(int axisTickMark)
    {
        // Display text; fromName does not accept these strings.
        switch (axisTickMark)
        {
            case tika.words.AxisTickMark.CROSS:
                return "Cross";
            case tika.words.AxisTickMark.INSIDE:
                return "Inside";
            case tika.words.AxisTickMark.OUTSIDE:
                return "Outside";
            case tika.words.AxisTickMark.NONE:
                return "None";
            default:
                return "Unknown AxisTickMark value.";
        }
    }
    
    /// <summary>
    /// Returns the value of the enum by its name.
    /// </summary>
    /// <param name="axisTickMarkName">
    /// The name of the enum.
    /// </param>
    public static int fromName(String axisTickMarkName)
    {
        // Exact, case-sensitive match on the getName strings. Null matches nothing and reaches the
        // exception.
        if ("CROSS".equals(axisTickMarkName))
            return tika.words.AxisTickMark.CROSS;
        if ("INSIDE".equals(axisTickMarkName))
            return tika.words.AxisTickMark.INSIDE;
        if ("OUTSIDE".equals(axisTickMarkName))
            return tika.words.AxisTickMark.OUTSIDE;
        if ("NONE".equals(axisTickMarkName))
            return tika.words.AxisTickMark.NONE;
        
        throw new IllegalArgumentException("Unknown AxisTickMark name.");
    }
    
    /// <summary>
    /// Returns a list of values of the enum.
    /// </summary>
    public static int[] getValues()
    {
        // A new array on each call, in numeric order. It has four entries, to match length.
        return new int[]
        {
        	tika.words.AxisTickMark.CROSS,
        	tika.words.AxisTickMark.INSIDE,
        	tika.words.AxisTickMark.OUTSIDE,
        	tika.words.AxisTickMark.NONE
        };
    }
}
