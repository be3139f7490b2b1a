package tika.words;

/**
     Specifies the units of the value axis.
*/
public final class AxisBuiltInUnit
{
	/**
	 * Private so the class only holds int constants and is never instantiated. Units travel as
	 * plain ints, so any int can reach the methods below.
	 */
	private AxisBuiltInUnit() {}
	
    /** No units. */
    public static final int NONE = 0;
    /** Custom units (see AxisDisplayUnit#getCustomUnit). */
    public static final int CUSTOM = 1;
    /** Counts in billions. */
    public static final int BILLIONS = 2;
    /** Counts in hundreds of millions. */
    public static final int HUNDRED_MILLIONS = 3;
    /** Counts in hundreds. */
    public static final int HUNDREDS = 4;
    /** Counts in hundreds of thousands. */
    public static final int HUNDRED_THOUSANDS = 5;
    /** Counts in millions. */
    public static final int MILLIONS = 6;
    /** Counts in tens of millions. */
    public static final int TEN_MILLIONS = 7;
    /** Counts in tens of thousands. */
    public static final int TEN_THOUSANDS = 8;
    /** Counts in thousands. */
    public static final int THOUSANDS = 9;
    /** Counts in trillions. */
    public static final int TRILLIONS = 10;
    /** Percentage units. */
    public static final int PERCENTAGE = 11;
    
    /// <summary>
    /// Returns the number of values in the enum.
    /// </summary>
    public static final int length = 12;
    
    /// <summary>
    /// Returns the name of the specified value of the enum.
    /// </summary>
    /// <param name="axisBuiltInUnit">
    /// The value of the enum.
    /// </param>
    public static String getName(int axisBuiltInUnit)
    {
        // Returns the constant's identifier exactly as fromName expects it, so the two lists must
        // change together. A value outside 0 to 11 gets a message string instead of an exception.
        switch (axisBuiltInUnit)
        {
            case tika.words.AxisBuiltInUnit.NONE:
                return "NONE";
            case tika.words.AxisBuiltInUnit.CUSTOM:
                return "CUSTOM";
            case tika.words.AxisBuiltInUnit.BILLIONS:
                return "BILLIONS";
            case tika.words.AxisBuiltInUnit.HUNDRED_MILLIONS:
                return "HUNDRED_MILLIONS";
            case tika.words.AxisBuiltInUnit.HUNDREDS:
                return "HUNDREDS";
            case tika.words.AxisBuiltInUnit.HUNDRED_THOUSANDS:
                return "HUNDRED_THOUSANDS";
            case tika.words.AxisBuiltInUnit.MILLIONS:
                return "MILLIONS";
            case tika.words.AxisBuiltInUnit.TEN_MILLIONS:
                return "TEN_MILLIONS";
            case tika.words.AxisBuiltInUnit.TEN_THOUSANDS:
                return "TEN_THOUSANDS";
            case tika.words.AxisBuiltInUnit.THOUSANDS:
                return "THOUSANDS";
            case tika.words.AxisBuiltInUnit.TRILLIONS:
                return "TRILLIONS";
            case tika.words.AxisBuiltInUnit.PERCENTAGE:
                return "PERCENTAGE";
            // Only a string comparison tells this text apart from a real name; nothing is thrown.
            default:
                return "Unknown AxisBuiltInUnit value.";
        }
    }
    
    /// <summary>
    /// Returns a displayable name of the specified value of the enum.
    /// </summary>
    /// <param name="axisBuiltInUnit">
    /// The value of the enum.
    /// </param>
    public static String toString(int axisBuiltInUnit)
    {
        // Display names use mixed case without underscores, for example HundredMillions. fromName
        // does not accept them.
        switch (axisBuiltInUnit)
        {
            case tika.words.AxisBuiltInUnit.NONE:
                return "None";
            case tika.words.AxisBuiltInUnit.CUSTOM:
                return "Custom";
            case tika.words.AxisBuiltInUnit.BILLIONS:
                return "Billions";
            case tika.words.AxisBuiltInUnit.HUNDRED_MILLIONS:
                return "HundredMillions";
            case tika.words.AxisBuiltInUnit.HUNDREDS:
                return "Hundreds";
            case tika.words.AxisBuiltInUnit.HUNDRED_THOUSANDS:
                return "HundredThousands";
            case tika.words.AxisBuiltInUnit.MILLIONS:
                return "Millions";
            case tika.words.AxisBuiltInUnit.TEN_MILLIONS:
                return "TenMillions";
            case tika.words.AxisBuiltInUnit.TEN_THOUSANDS:
                return "TenThousands";
            case tika.words.AxisBuiltInUnit.THOUSANDS:
                return "Thousands";
            case tika.words.AxisBuiltInUnit.TRILLIONS:
                return "Trillions";
            case tika.words.AxisBuiltInUnit.PERCENTAGE:
                return "Percentage";
            default:
                return "Unknown AxisBuiltInUnit value.";
        }
    }
    
    /// <summary>
    /// Returns the value of the enum by its name.
    /// </summary>
    /// <param name="axisBuiltInUnitName">
    /// The name of the enum.
    /// </param>
    public static int fromName(String axisBuiltInUnitName)
    {
        // Comparison is exact and case-sensitive. A null name matches nothing, because equals on
        // the literal returns false, so it reaches the exception.
        if ("NONE".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.NONE;
        if ("CUSTOM".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.CUSTOM;
        if ("BILLIONS".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.BILLIONS;
        if ("HUNDRED_MILLIONS".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.HUNDRED_MILLIONS;
        if ("HUNDREDS".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.HUNDREDS;
        if ("HUNDRED_THOUSANDS".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.HUNDRED_THOUSANDS;
        if ("MILLIONS".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.MILLIONS;
        if ("TEN_MILLIONS".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.TEN_MILLIONS;
        if ("TEN_THOUSANDS".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.TEN_THOUSANDS;
        if ("THOUSANDS".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.THOUSANDS;
        if ("TRILLIONS".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.TRILLIONS;
        if ("PERCENTAGE".equals(axisBuiltInUnitName))
            return tika.words.AxisBuiltInUnit.PERCENTAGE;
        
        // Thrown for every unrecognised name, including display names and null.
        throw new IllegalArgumentException("Unknown AxisBuiltInUnit name.");
    }
    
    /// <summary>
    /// Returns a list of values of the enum.
    /// </summary>
    public static int[] getValues()
    {
        // A new array on every call, so callers may change it. Entries run in numeric order from 0
        // to 11, and their count must stay equal to length.
        return new int[]
        {
            tika.words.AxisBuiltInUnit.NONE,
            tika.words.AxisBuiltInUnit.CUSTOM,
            tika.words.AxisBuiltInUnit.BILLIONS,
            tika.words.AxisBuiltInUnit.HUNDRED_MILLIONS,
            tika.words.AxisBuiltInUnit.HUNDREDS,
            tika.words.AxisBuiltInUnit.HUNDRED_THOUSANDS,
            tika.words.AxisBuiltInUnit.MILLIONS,
            tika.words.AxisBuiltInUnit.TEN_MILLIONS,
            tika.words.AxisBuiltInUnit.TEN_THOUSANDS,
            tika.words.AxisBuiltInUnit.THOUSANDS,
            tika.words.AxisBuiltInUnit.TRILLIONS,
            tika.words.AxisBuiltInUnit.PERCENTAGE
        };
    }

}
