package tika.words;

/**
 * Specifies document grid type and line and character pitch.
 */
public final class SectionLayoutMode {
    /**
     * Holds only int constants and static helpers, so it is never instantiated.
     */
    private SectionLayoutMode() {
    }

    /**
     * Each value 0..3 has one name. getName, toString and fromName must stay in step with the
     * constants.
     */
    public static String getName(int value) {
        switch (value) {
            case 0:
                return "DEFAULT";
            case 1:
                return "GRID";
            case 2:
                return "LINE_GRID";
            case 3:
                return "SNAP_TO_CHARS";
            default:
                return "Unknown SectionLayoutMode value.";
        }
    }

    public static String toString(int value) {
        switch (value) {
            case 0:
                return "Default";
            case 1:
                return "Grid";
            case 2:
                return "LineGrid";
            case 3:
                return "SnapToChars";
            default:
                return "Unknown SectionLayoutMode value.";
        }
    }

    /**
     * Case-sensitive exact match. A null or unknown name throws IllegalArgumentException.
     */
    public static int fromName(String name) {
        if ("DEFAULT".equals(name))
            return 0;
        if ("GRID".equals(name))
            return 1;
        if ("LINE_GRID".equals(name))
            return 2;
        if ("SNAP_TO_CHARS".equals(name))
            return 3;
        // No matching enum value found
        throw new IllegalArgumentException("Unknown SectionLayoutMode name.");
    }

    /**
     * Specifies that the default document grid is used.
     */
    public static final int DEFAULT = 0;
    /**
     * Specifies that text is laid out along a document grid.
     */
    public static final int GRID = 1;
    /**
     * Specifies that text is laid out along a line grid.
     */
    public static final int LINE_GRID = 2;
    /**
     * Specifies that text snaps to the character grid.
     */
    public static final int SNAP_TO_CHARS = 3;

    //Gets a value indicating how many members this enum has.
    public static final int length = 4;

    public static int[] getValues() {
        // Returns a new array on each call, with 4 distinct entries matching length.
        return new int[]{
                DEFAULT,
                GRID,
                LINE_GRID,
                SNAP_TO_CHARS,
        };
    }
}
