package tika.words;

/**
 * Specifies the style of line to draw.
 */
public final class DashStyle
{
    /**
     * Holds int constants only; no instances are created.
     */
    private DashStyle()
    {
    }

    /**
     * Gets the name of the constant for the specified value.
     *
     * @param dashStyle The value of the constant.
     * 
     * @return The name of the constant.
     */
    public static String getName(int dashStyle)
    {
        // Value 0 reports both names because DEFAULT is defined as SOLID. Values outside 0 to 10
        // return a message string instead of throwing.
        switch (dashStyle)
        {
            case 0: return "SOLID | DEFAULT";
            case 1: return "SHORT_DASH";
            case 2: return "SHORT_DOT";
            case 3: return "SHORT_DASH_DOT";
            case 4: return "SHORT_DASH_DOT_DOT";
            case 5: return "DOT";
            case 6: return "DASH";
            case 7: return "LONG_DASH";
            case 8: return "DASH_DOT";
            case 9: return "LONG_DASH_DOT";
            case 10: return "LONG_DASH_DOT_DOT";

        }

        return "Unknown DashStyle value.";
    }

    /**
     * Returns the string representation of the value of 
     * this instance.
     *
     * @param dashStyle The value of the constant.
     * 
     * @return The string representation of the value of this instance.
     */
    public static String toString(int dashStyle)
    {
        // Same mapping as getName but with mixed-case spellings. fromName does not accept these
        // strings.
        switch (dashStyle)
        {
            case 0: return "Solid | Default";
            case 1: return "ShortDash";
            case 2: return "ShortDot";
            case 3: return "ShortDashDot";
            case 4: return "ShortDashDotDot";
            case 5: return "Dot";
            case 6: return "Dash";
            case 7: return "LongDash";
            case 8: return "DashDot";
            case 9: return "LongDashDot";
            case 10: return "LongDashDotDot";

        }

        return "Unknown DashStyle value.";
    }

    /**
     * Converts the string representation of the name of constants 
     * to an equivalent integer value. 
     *
     * @param dashStyleName The name of the constant.
     * @return An integer equivalent to the value of constant.
     */
    public static int fromName(String dashStyleName)
    {
        // Matching is exact and case-sensitive. Both "SOLID" and "DEFAULT" map to 0.
        if ("SOLID".equals(dashStyleName))
            return 0;
        if ("SHORT_DASH".equals(dashStyleName))
            return 1;
        if ("SHORT_DOT".equals(dashStyleName))
            return 2;
        if ("SHORT_DASH_DOT".equals(dashStyleName))
            return 3;
        if ("SHORT_DASH_DOT_DOT".equals(dashStyleName))
            return 4;
        if ("DOT".equals(dashStyleName))
            return 5;
        if ("DASH".equals(dashStyleName))
            return 6;
        if ("LONG_DASH".equals(dashStyleName))
            return 7;
        if ("DASH_DOT".equals(dashStyleName))
            return 8;
        if ("LONG_DASH_DOT".equals(dashStyleName))
            return 9;
        if ("LONG_DASH_DOT_DOT".equals(dashStyleName))
            return 10;
        if ("DEFAULT".equals(dashStyleName))
            return 0;

        // Reached for null and for any other text, including the toString spellings, because
        // equals on a literal is false for null.
        throw new IllegalArgumentException("Unknown DashStyle name.");

    }
    /**
     * Returns array of constants values.
     * @return Array of constants values.
     */
    public static int[] getValues() { return new int[]{0,1,2,3,4,5,6,7,8,9,10,0}; }
    
    /**
     * Solid line. This is the default.
     */
    public static final int SOLID = 0x00;

    /**
     * Dashed line.
     */
    public static final int SHORT_DASH = 0x01;

    /**
     * Short dotted line.
     */
    public static final int SHORT_DOT = 0x2;

    /**
     * Dash-Dot line.
     */
    public static final int SHORT_DASH_DOT = 0x03;

    /**
     * Dash-Dot-Dot line.
     */
    public static final int SHORT_DASH_DOT_DOT = 0x04;

    /**
     * Dotted line.
     */
    public static final int DOT = 0x05;

    /**
     * Dash line.
     */
    public static final int DASH = 0x06;

    /**
     * Long dash line.
     */
    public static final int LONG_DASH = 0x07;

    /**
     * Dash-Dot line.
     */
    public static final int DASH_DOT = 0x08;

    /**
     * Long Dash-Dot line.
     */
    public static final int LONG_DASH_DOT = 0x09;

    /**
     * Long Dash-Dot-Dot line.
     */
    public static final int LONG_DASH_DOT_DOT = 0x0A;

    /**
     * Default line style.
     */
    public static final int DEFAULT = SOLID; 
    /**
     * Array length.
     */
    public static final int length = 12; 
}
