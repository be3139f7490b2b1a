package tika.words;

public final class AxisScaleType
{
	/**
	 * Not instantiable; scale types are the int constants 0 and 1.
	 */
	private AxisScaleType() {}
	
    /** A linear scale. */
    public static final int LINEAR = 0;
    /** A logarithmic scale. */
    public static final int LOGARITHMIC = 1;
    
    /// <summary>
    /// Returns the number of values in the enum.
    /// </summary>
    public static final int length = 2;
    
    /// <summary>
    /// Returns the name of the specified value of the enum.
    /// </summary>
    /// <param name="axisScaleType">
    /// The value of the enum.
    /// </param>
    public static String getName(int axisScaleType)
    {
        // Unknown values get a message string, not an exception.
        switch (axisScaleType)
        {
            case tika.words.AxisScaleType.LINEAR:
                return "LINEAR";
            case tika.words.AxisScaleType.LOGARITHMIC:
                return "LOGARITHMIC";
            default:
                return "Unknown AxisScaleType value.";
        }
    }
    
    /// <summary>
    /// Returns a displayable name of the specified value of the enum.
    /// </summary>
    /// <param name="axisScaleType">
    /// The value of the enum.
    /// </param>
    public static String toString(int axisScaleType)
    {
        // Display text only; fromName rejects it.
        switch (axisScaleType)
        {
            case tika.words.AxisScaleType.LINEAR:
                return "Linear";
            case tika.words.AxisScaleType.LOGARITHMIC:
                return "Logarithmic";
            default:
                return "Unknown AxisScaleType value.";
        }
    }
    
    /// <summary>
    /// Returns the value of the enum by its name.
    /// </summary>
    /// <param name="axisScaleTypeName">
    /// The name of the enum.
    /// </param>
    public static int fromName(String axisScaleTypeName)
    {
        // Exact, case-sensitive match. Null and any other string reach the exception.
        if ("LINEAR".equals(axisScaleTypeName))
            return tika.words.AxisScaleType.LINEAR;
        if ("LOGARITHMIC".equals(axisScaleTypeName))
            return tika.words.AxisScaleType.LOGARITHMIC;
        
        throw new IllegalArgumentException("Unknown AxisScaleType name.");
    }
    
    /// <summary>
    /// Returns a list of values of the enum.
    /// </summary>
    public static int[] getValues()
    {
        // A new array on each call, in numeric order. It has two entries, to match length.
        return new int[]
        {
        	tika.words.AxisScaleType.LINEAR,
        	tika.words.AxisScaleType.LOGARITHMIC
        };
    }
}
