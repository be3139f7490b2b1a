package tika.words;

public final class AxisTimeUnit
{
	/**
	 * Not instantiable; time units are the int constants 0 to 3.
	 */
	private AxisTimeUnit() {}
	
    /** Automatically selected intervals. */
    public static final int AUTOMATIC = 0;
    /** Plots the intervals in days. */
    public static final int DAYS = 1;
    /** Plots the intervals in months. */
    public static final int MONTHS = 2;
    /** Plots the intervals in years. */
    public static final int YEARS = 3;
    
    /// <summary>
    /// Returns the number of values in the enum.
    /// </summary>
    public static final int length = 4;
    
    /// <summary>
    /// Returns the name of the specified value of the enum.
    /// </summary>
    /// <param name="axisTimeUnit">
    /// The value of the enum.
    /// </param>
    public static String getName(int axisTimeUnit)
    {
        // A value outside 0 to 3 returns a message string rather than throwing, so the result is
        // not always a valid name.
        switch (axisTimeUnit)
        {
            case tika.words.AxisTimeUnit.AUTOMATIC:
                return "AUTOMATIC";
            case tika.words.AxisTimeUnit.DAYS:
                return "DAYS";
            case tika.words.AxisTimeUnit.MONTHS:
                return "MONTHS";
            case tika.words.AxisTimeUnit.YEARS:
                return "YEARS";
            default:
                return "Unknown AxisTimeUnit value.";
        }
    }
    
    /// <summary>
    /// Returns a displayable name of the specified value of the enum.
    /// </summary>
    /// <param name="axisTimeUnit">
    /// The value of the enum.
    /// </param>
    public static String toString(int axisTimeUnit)
    {
        // Mixed-case display text; fromName rejects it.
        switch (axisTimeUnit)
        {
            case tika.words.AxisTimeUnit.AUTOMATIC:
                return "Automatic";
            case tika.words.AxisTimeUnit.DAYS:
                return "Days";
            case tika.words.AxisTimeUnit.MONTHS:
                return "Months";
            case tika.words.AxisTimeUnit.YEARS:
                return "Years";
            default:
                return "Unknown AxisTimeUnit value.";
        }
    }
    
    /// <summary>
    /// Returns the value of the enum by its name.
    /// </summary>
    /// <param name="axisTimeUnitName">
    /// The name of the enum.
    /// </param>
    public static int fromName(String axisTimeUnitName)
    {
        // Only exact upper-case names match. Null, display names and any other string reach the
        // exception.
        if ("AUTOMATIC".equals(axisTimeUnitName))
            return tika.words.AxisTimeUnit.AUTOMATIC;
        if ("DAYS".equals(axisTimeUnitName))
            return tika.words.AxisTimeUnit.DAYS;
        if ("MONTHS".equals(axisTimeUnitName))
            return tika.words.AxisTimeUnit.MONTHS;
        if ("YEARS".equals(axisTimeUnitName))
            return tika.words.AxisTimeUnit.YEARS;
        
        throw new IllegalArgumentException("Unknown AxisTimeUnit name.");
    }
    
    /// <summary>
    /// Returns a list of values of the enum.
    /// </summary>
    public static int[] getValues()
    {
        // A fresh array per call, in numeric order. Its four entries must agree with length.
        return new int[]
        {
        	tika.words.AxisTimeUnit.AUTOMATIC,
        	tika.words.AxisTimeUnit.DAYS,
        	tika.words.AxisTimeUnit.MONTHS,
        	tika.words.AxisTimeUnit.YEARS
        };
    }
}
