/*
 * Defines integer constants for aligning cell content and converts them to upper-case constant
 * names (getName), camel-case labels (toString) and back from constant names (fromName). Values
 * run 0 to 5, with NONE and DEFAULT sharing 0, so lookups by value report both names together
 * while lookups by name accept either one.
 */
package tika.words;

/**
 Specifies the horizontal alignment of the content in the cell.
 */
public final class HorizontalAlignment
{
    /** No alignment. */
    public static final int NONE = 0;

    /** Default alignment, same value as {@link #NONE}. */
    public static final int DEFAULT = 0;

    /** Aligned to the left. */
    public static final int LEFT = 1;

    /** Centered between the left and right indents. */
    public static final int CENTER = 2;

    /** Aligned to the right. */
    public static final int RIGHT = 3;

    /** Aligned to the inner edge of the paper or opening book. */
    public static final int INSIDE = 4;

    /** Aligned to the outer edge of the paper or closed book. */
    public static final int OUTSIDE = 5;

    /**
     * Private, so the class is never instantiated and only its static members are used.
     */
    private HorizontalAlignment()
    {
    }

    public static String getName(int horizontalAlignment)
    {
        switch (horizontalAlignment)
        {
            // NONE and DEFAULT are the same constant, and a switch cannot repeat a case value, so
            // this one label covers both and returns the joined name.
            case HorizontalAlignment.NONE:
                return "NONE | DEFAULT";
            case HorizontalAlignment.LEFT:
                return "LEFT";
            case HorizontalAlignment.CENTER:
                return "CENTER";
            case HorizontalAlignment.RIGHT:
                return "RIGHT";
            case HorizontalAlignment.INSIDE:
                return "INSIDE";
            case HorizontalAlignment.OUTSIDE:
                return "OUTSIDE";
            default:
                // Values outside 0 to 5 get this message string back rather than an exception.
                return "Unknown HorizontalAlignment value.";
        }
    }

    public static String toString(int horizontalAlignment)
    {
        switch (horizontalAlignment)
        {
            case HorizontalAlignment.NONE:
                return "None | Default";
            case HorizontalAlignment.LEFT:
                return "Left";
            case HorizontalAlignment.CENTER:
                return "Center";
            case HorizontalAlignment.RIGHT:
                return "Right";
            case HorizontalAlignment.INSIDE:
                return "Inside";
            case HorizontalAlignment.OUTSIDE:
                return "Outside";
            default:
                return "Unknown HorizontalAlignment value.";
        }
    }

    public static int fromName(String horizontalAlignmentName)
    {
        // Matching uses String.equals, so it is case-sensitive and a null name falls through to
        // the exception; the joined text "NONE | DEFAULT" is not among the accepted names.
        if ("NONE".equals(horizontalAlignmentName)) return HorizontalAlignment.NONE;
        if ("DEFAULT".equals(horizontalAlignmentName)) return HorizontalAlignment.DEFAULT;
        if ("LEFT".equals(horizontalAlignmentName)) return HorizontalAlignment.LEFT;
        if ("CENTER".equals(horizontalAlignmentName)) return HorizontalAlignment.CENTER;
        if ("RIGHT".equals(horizontalAlignmentName)) return HorizontalAlignment.RIGHT;
        if ("INSIDE".equals(horizontalAlignmentName)) return HorizontalAlignment.INSIDE;
        if ("OUTSIDE".equals(horizontalAlignmentName)) return HorizontalAlignment.OUTSIDE;
        throw new IllegalArgumentException("Unknown HorizontalAlignment name.");
    }

    public static int[] getValues()
    {
        // Entries follow declaration order, so 0 appears twice and seven entries cover six
        // distinct values; length likewise counts the seven names.
        return new int[] {
			NONE,
			DEFAULT,
			LEFT,
			CENTER,
			RIGHT,
			INSIDE,
			OUTSIDE,
			};
    }

    public static final int length = 7;
}
