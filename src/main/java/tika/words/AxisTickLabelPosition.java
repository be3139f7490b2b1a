package tika.words;

public final class AxisTickLabelPosition
{
	/**
	 * Not instantiable; label positions are int constants.
	 */
	private AxisTickLabelPosition() {}
	
    /** At the high end of the plot area. */
    public static final int HIGH = 0;
    /** At the low end of the plot area. */
    public static final int LOW = 1;
    /** Adjacent to the axis. */
    public static final int NEXT_TO_AXIS = 2;
    /** Tick labels are not displayed. */
    public static final int NONE = 3;
    /** Alias for NEXT_TO_AXIS. */
    public static final int DEFAULT = 2;
    
    /// <summary>
    /// Returns the number of values in the enum.
    /// </summary>
    public static final int length = 5;
    
    /// <summary>
    /// Returns the name of the specified value of the enum.
    /// </summary>
    /// <param name="axisTickLabelPosition">
    /// The value of the enum.
    /// </param>
    public static String getName(int axisTickLabelPosition)
    {
        // DEFAULT equals NEXT_TO_AXIS, so value 2 reports both names joined by a bar. fromName
        // does not accept that joined string.
        switch (axisTickLabelPosition)
        {
            case tika.words.AxisTickLabelPosition.HIGH:
                return "HIGH";
            case tika.words.AxisTickLabelPosition.LOW:
                return "LOW";
            case tika.words.AxisTickLabelPosition.NEXT_TO_AXIS:
                return "NEXT_TO_AXIS | DEFAULT";
            case tika.words.AxisTickLabelPosition.NONE:
                return "NONE";
            default:
                return "Unknown AxisTickLabelPosition value.";
        }
    }
    
    /// <summary>
    /// Returns a displayable name of the specified value of the enum.
    /// </summary>
    /// <param name="axisTickLabelPosition">
    /// The value of the enum.
    /// </param>
    public static String toString(int axisTickLabelPosition)
    {
        // Value 2 likewise shows both display names.
        switch (axisTickLabelPosition)
        {
            case tika.words.AxisTickLabelPosition.HIGH:
                return "High";
            case tika.words.AxisTickLabelPosition.LOW:
                return "Low";
            case tika.words.AxisTickLabelPosition.NEXT_TO_AXIS:
                return "NextToAxis | Default";
            case tika.words.AxisTickLabelPosition.NONE:
                return "None";
            default:
                return "Unknown AxisTickLabelPosition value.";
        }
    }
    
    /// <summary>
    /// Returns the value of the enum by its name.
    /// </summary>
    /// <param name="axisTickLabelPositionName">
    /// The name of the enum.
    /// </param>
    public static int fromName(String axisTickLabelPositionName)
    {
        // NEXT_TO_AXIS and DEFAULT both parse to 2, so parsing and then naming does not give back
        // the input. Null and unknown names reach the exception.
        if ("HIGH".equals(axisTickLabelPositionName))
            return tika.words.AxisTickLabelPosition.HIGH;
        if ("LOW".equals(axisTickLabelPositionName))
            return tika.words.AxisTickLabelPosition.LOW;
        if ("NEXT_TO_AXIS".equals(axisTickLabelPositionName))
            return tika.words.AxisTickLabelPosition.NEXT_TO_AXIS;
        if ("NONE".equals(axisTickLabelPositionName))
            return tika.words.AxisTickLabelPosition.NONE;
        if ("DEFAULT".equals(axisTickLabelPositionName))
            return tika.words.AxisTickLabelPosition.DEFAULT;
        
        throw new IllegalArgumentException("Unknown AxisTickLabelPosition name.");
    }
    
    /// <summary>
    /// Returns a list of values of the enum.
    /// </summary>
    public static int[] getValues()
    {
        // Five entries with value 2 listed twice, matching length 5 even though only four values
        // are distinct. A new array on each call.
        return new int[]
        {
        	tika.words.AxisTickLabelPosition.HIGH,
        	tika.words.AxisTickLabelPosition.LOW,
        	tika.words.AxisTickLabelPosition.NEXT_TO_AXIS,
        	tika.words.AxisTickLabelPosition.NONE,
        	tika.words.AxisTickLabelPosition.DEFAULT
        };
    }
}
