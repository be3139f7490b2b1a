package tika.words;

/**
* Specifies the display type of the Office Math object.
*/
public final class OfficeMathDisplayType
{
    private OfficeMathDisplayType() { }

    /**
    * The Office Math is displayed on the separate line.
    * Value: 0
    */
    public static final int DISPLAY = 0;

    /**
    * The Office Math is displayed inline with text.
    * Value: 1
    */
    public static final int INLINE = 1;

    /**
    * Returns unique identifiers of the OfficeMathDisplayType constants.
    */
    public static int[] getValues()
    {
        // These are the only two values OfficeMath.getDisplayType returns, and
        // OfficeMath.setDisplayType ignores any other.
        return new int[] { DISPLAY, INLINE };
    }

    public static String getName(int val)
    {
        switch(val)
        {
            case DISPLAY: return "DISPLAY";
            case INLINE: return "INLINE";
            default: return "Unknown OfficeMathDisplayType value.";
        }
    }

    public static String toString(int val)
    {
        switch(val)
        {
            case DISPLAY: return "Display";
            case INLINE: return "Inline";
            default: return "Unknown OfficeMathDisplayType value.";
        }
    }

    /**
     * Matching is exact and case-sensitive on the names getName returns. A null or unknown name
     * throws.
     */
    public static int fromName(String name)
    {
        if ("DISPLAY".equals(name)) return DISPLAY;
        if ("INLINE".equals(name)) return INLINE;

        throw new IllegalArgumentException("Unknown OfficeMathDisplayType name."); 
    }

    public static final int length = 2;
}
