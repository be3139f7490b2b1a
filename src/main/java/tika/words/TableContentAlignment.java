package tika.words;

/**
 Specifies paragraph alignment of text within the cell.
 */
public final class TableContentAlignment {
    /**
     Contents of the cell is automatically positioned within the particular cell.
     */
    public static final int AUTO = 0;

    /**
     Contents of the cell is left justified within the particular cell.
     */
    public static final int LEFT = 1;

    /**
     Contents of the cell is centered within the particular cell.
     */
    public static final int CENTER = 2;

    /**
     Contents of the cell is right justified within the particular cell.
     */
    public static final int RIGHT = 3;

    /**
     * Four constants with contiguous values 0 to 3. A value is valid exactly when 0 <= value <
     * length.
     */
    public static final int length = 4;

    private TableContentAlignment() {
    }

    /**
     * Returns the constant name, which fromName accepts back. Unknown values return a message
     * instead of throwing.
     */
    public static String getName(int tableContentAlignment) {
        switch (tableContentAlignment) {
            case AUTO:
                return "AUTO";

            case LEFT:
                return "LEFT";

            case CENTER:
                return "CENTER";

            case RIGHT:
                return "RIGHT";
            default:
                return "Unknown TableContentAlignment value.";
        }
    }

    /**
     * Mixed-case label for display, which fromName rejects.
     */
    public static String toString(int tableContentAlignment) {
        switch (tableContentAlignment) {
            case AUTO:
                return "Auto";

            case LEFT:
                return "Left";

            case CENTER:
                return "Center";

            case RIGHT:
                return "Right";
            default:
                return "Unknown TableContentAlignment value.";
        }
    }

    /**
     * Exact, case-sensitive match. Null or other text throws IllegalArgumentException.
     */
    public static int fromName(String tableContentAlignmentName) {
        if ("AUTO".equals(tableContentAlignmentName))
            return AUTO;
        if ("LEFT".equals(tableContentAlignmentName))
            return LEFT;
        if ("CENTER".equals(tableContentAlignmentName))
            return CENTER;
        if ("RIGHT".equals(tableContentAlignmentName))
            return RIGHT;
        throw new IllegalArgumentException("Unknown TableContentAlignment name.");
    }

    /**
     * A new array is made on each call, so callers may change it.
     */
    public static int[] getValues() {
        return new int[]
                {
                        AUTO,
                        LEFT,
                        CENTER,
                        RIGHT
                };
    }
}
