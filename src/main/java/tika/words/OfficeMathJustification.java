package tika.words;

/**
* Specifies the type of justification of the Office Math object.
*/
public final class OfficeMathJustification
{
    private OfficeMathJustification() { }

    /**
    * Default. Group justified to the center.
    * Value: 1
    */
    public static final int CENTER_GROUP = 1;

    /**
    * Centers both the block and the lines within the block.
    * Value: 2
    */
    public static final int CENTER = 2;

    /**
    * Aligns each line along the left side of the block.
    * Value: 3
    */
    public static final int LEFT = 3;

    /**
    * Aligns each line along the right side of the block.
    * Value: 4
    */
    public static final int RIGHT = 4;

    /**
    * Inline justification type.
    * Value: 7
    */
    public static final int INLINE = 7;

    /**
    * Default justification type.
    * Value: CENTER_GROUP
    */
    public static final int DEFAULT = CENTER_GROUP;

    /**
    * Returns unique identifiers of the OfficeMathJustification constants.
    */
    public static int[] getValues()
    {
        // DEFAULT is an alias of CENTER_GROUP, so 1 appears twice. length counts the six names,
        // not distinct values.
        return new int[] { CENTER_GROUP, CENTER, LEFT, RIGHT, INLINE, DEFAULT };
    }

    public static String getName(int val)
    {
        switch(val)
        {
            // One case serves both CENTER_GROUP and DEFAULT, because a switch cannot repeat a
            // value.
            case CENTER_GROUP: return "CENTER_GROUP | DEFAULT";
            case CENTER: return "CENTER";
            case LEFT: return "LEFT";
            case RIGHT: return "RIGHT";
            // INLINE is the only value OfficeMath accepts for inline math, and the one it rejects
            // for display math.
            case INLINE: return "INLINE";
            default: return "Unknown OfficeMathJustification value.";
        }
    }

    public static String toString(int val)
    {
        switch(val)
        {
            case CENTER_GROUP: return "CenterGroup | Default";
            case CENTER: return "Center";
            case LEFT: return "Left";
            case RIGHT: return "Right";
            case INLINE: return "Inline";
            default: return "Unknown OfficeMathJustification value.";
        }
    }

    /**
     * DEFAULT resolves to CENTER_GROUP. The combined label from getName is not accepted and
     * throws.
     */
    public static int fromName(String name)
    {
        if ("CENTER_GROUP".equals(name)) return CENTER_GROUP;
        if ("CENTER".equals(name)) return CENTER;
        if ("LEFT".equals(name)) return LEFT;
        if ("RIGHT".equals(name)) return RIGHT;
        if ("INLINE".equals(name)) return INLINE;
        if ("DEFAULT".equals(name)) return DEFAULT;

        throw new IllegalArgumentException("Unknown OfficeMathJustification name."); 
    }

    public static final int length = 6;
}
