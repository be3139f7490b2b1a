package tika.words;

/**
 Specifies alignment options for tab stops.
 */
public final class TabAlignment {
    /**
     Text is left aligned at the tab stop.
     <p>Default value.</p>
     */
    public static final int LEFT = 0;

    /**
     Text is centered at the tab stop.
     */
    public static final int CENTER = 1;

    /**
     Text is right aligned at the tab stop.
     */
    public static final int RIGHT = 2;

    /**
     Text is aligned at the decimal place.
     */
    public static final int DECIMAL = 3;

    /**
     A vertical bar is placed at the tab stop.
     */
    public static final int BAR = 4;

    /**
     List tab stop.
     */
    public static final int LIST = 6;

    /**
     Clears a tab stop.
     */
    public static final int CLEAR = 7;

    /**
     * Counts the seven constants, but the values skip 5 and CLEAR equals 7. Length is therefore
     * not an exclusive bound; use getValues to test membership.
     */
    public static final int length = 7;

    private TabAlignment() {
    }

    /**
     * Returns the constant name, which fromName accepts back. Unknown values, including 5, return
     * a message instead of throwing.
     */
    public static String getName(int tabAlignment) {
        switch (tabAlignment) {
            case LEFT:
                return "LEFT";

            case CENTER:
                return "CENTER";

            case RIGHT:
                return "RIGHT";

            case DECIMAL:
                return "DECIMAL";

            case BAR:
                return "BAR";

            case LIST:
                return "LIST";

            case CLEAR:
                return "CLEAR";
            default:
                return "Unknown TabAlignment value.";
        }
    }

    /**
     * Mixed-case label that fromName does not accept.
     */
    public static String toString(int tabAlignment) {
        switch (tabAlignment) {
            case LEFT:
                return "Left";

            case CENTER:
                return "Center";

            case RIGHT:
                return "Right";

            case DECIMAL:
                return "Decimal";

            case BAR:
                return "Bar";

            case LIST:
                return "List";

            case CLEAR:
                return "Clear";
            default:
                return "Unknown TabAlignment value.";
        }
    }

    /**
     * Exact, case-sensitive match. Null or other text throws IllegalArgumentException.
     */
    public static int fromName(String tabAlignmentName) {
        if ("LEFT".equals(tabAlignmentName))
            return LEFT;
        if ("CENTER".equals(tabAlignmentName))
            return CENTER;
        if ("RIGHT".equals(tabAlignmentName))
            return RIGHT;
        if ("DECIMAL".equals(tabAlignmentName))
            return DECIMAL;
        if ("BAR".equals(tabAlignmentName))
            return BAR;
        if ("LIST".equals(tabAlignmentName))
            return LIST;
        if ("CLEAR".equals(tabAlignmentName))
            return CLEAR;
        throw new IllegalArgumentException("Unknown TabAlignment name.");
    }

    /**
     * Because of the gap at 5, this list is the full set of valid values. A new array is made on
     * each call.
     */
    public static int[] getValues() {
        return new int[]
                {
                        LEFT,
                        CENTER,
                        RIGHT,
                        DECIMAL,
                        BAR,
                        LIST,
                        CLEAR
                };
    }
}
