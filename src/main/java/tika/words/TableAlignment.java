package tika.words;

/**
 Specifies alignment options for the whole table to which these table properties apply.
 */
public final class TableAlignment {
    /**
     Align the rows of the table to be left justified in the document with respect to the margin.
     */
    public static final int LEFT = 0;

    /**
     Align the rows of the table to be centered in the document with respect to the margin.
     */
    public static final int CENTER = 1;

    /**
     Align the rows of the table to be right justified in the document with respect to the margin.
     */
    public static final int RIGHT = 2;

    /**
     * Three constants with contiguous values 0 to 2. A value is valid exactly when 0 <= value <
     * length.
     */
    public static final int length = 3;

    private TableAlignment() {
    }

    /**
     * Returns the constant name, which fromName accepts back. Unknown values return a message
     * instead of throwing.
     */
    public static String getName(int tableAlignment) {
        switch (tableAlignment) {
            case LEFT:
                return "LEFT";

            case CENTER:
                return "CENTER";

            case RIGHT:
                return "RIGHT";
            default:
                return "Unknown TableAlignment value.";
        }
    }

    /**
     * Mixed-case label that fromName does not accept.
     */
    public static String toString(int tableAlignment) {
        switch (tableAlignment) {
            case LEFT:
                return "Left";

            case CENTER:
                return "Center";

            case RIGHT:
                return "Right";
            default:
                return "Unknown TableAlignment value.";
        }
    }

    /**
     * Exact, case-sensitive match. Null or other text throws IllegalArgumentException.
     */
    public static int fromName(String tableAlignmentName) {
        if ("LEFT".equals(tableAlignmentName))
            return LEFT;
        if ("CENTER".equals(tableAlignmentName))
            return CENTER;
        if ("RIGHT".equals(tableAlignmentName))
            return RIGHT;
        throw new IllegalArgumentException("Unknown TableAlignment name.");
    }

    /**
     * A new array is made on each call.
     */
    public static int[] getValues() {
        return new int[]
                {
                        LEFT,
                        CENTER,
                        RIGHT
                };
    }
}
