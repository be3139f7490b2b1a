/*
 * Defines the three alignment values 0 to 2 for a horizontal rule and converts them to upper-case
 * constant names (getName), camel-case labels (toString) and back from constant names (fromName);
 * unknown values yield a message string, while unknown names throw.
 */
package tika.words;

/**
 Specifies the horizontal alignment of the horizontal rule in the page.
 @see HorizontalRuleFormat#getAlignment()
 */
public final class HorizontalRuleAlignment
{
    /** Left aligned. */
    public static final int LEFT = 0;

    /** Center aligned. */
    public static final int CENTER = 1;

    /** Right aligned. */
    public static final int RIGHT = 2;

    private HorizontalRuleAlignment()
    {
    }

    public static String getName(int horizontalRuleAlignment)
    {
        switch (horizontalRuleAlignment)
        {
            case HorizontalRuleAlignment.LEFT:
                return "LEFT";
            case HorizontalRuleAlignment.CENTER:
                return "CENTER";
            case HorizontalRuleAlignment.RIGHT:
                return "RIGHT";
            default:
                // Values outside 0 to 2 land here and get a message string back rather than an
                // exception.
                return "Unknown HorizontalRuleAlignment value.";
        }
    }

    public static String toString(int horizontalRuleAlignment)
    {
        switch (horizontalRuleAlignment)
        {
            case HorizontalRuleAlignment.LEFT:
                return "Left";
            case HorizontalRuleAlignment.CENTER:
                return "Center";
            case HorizontalRuleAlignment.RIGHT:
                return "Right";
            default:
                return "Unknown HorizontalRuleAlignment value.";
        }
    }

    public static int fromName(String horizontalRuleAlignmentName)
    {
        // Case-sensitive: "left" or a null name ends in IllegalArgumentException, while
        // fromName("CENTER") returns 1.
        if ("LEFT".equals(horizontalRuleAlignmentName)) return HorizontalRuleAlignment.LEFT;
        if ("CENTER".equals(horizontalRuleAlignmentName)) return HorizontalRuleAlignment.CENTER;
        if ("RIGHT".equals(horizontalRuleAlignmentName)) return HorizontalRuleAlignment.RIGHT;
        throw new IllegalArgumentException("Unknown HorizontalRuleAlignment name.");
    }

    public static int[] getValues()
    {
        // Entries follow declaration order, so index equals value here: getValues()[2] is RIGHT,
        // which is 2.
        return new int[] {
			LEFT,
			CENTER,
			RIGHT,
			};
    }

    /**
     * Equals the number of entries getValues returns.
     */
    public static final int length = 3;
}
