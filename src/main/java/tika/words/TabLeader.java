/*
 * Defines the six tab-leader codes, 0 (NONE, the default) through 5, and converts between them and
 * strings: getName and fromName round-trip the upper-case names, toString gives camel-case labels
 * such as MiddleDot, and getValues returns the codes in ascending order. TabStop stores a leader
 * as a plain int, and its single-argument constructor passes NONE.
 */
package tika.words;

/**
 Specifies the character used for the repeating character tab leader.
 */
public final class TabLeader {
    /**
     No tab leader.
     <p>Default value.</p>
     */
    public static final int NONE = 0;

    /**
     A period character (.) repeated.
     */
    public static final int DOTS = 1;

    /**
     A dash character (-) repeated.
     */
    public static final int DASHES = 2;

    /**
     An underscore character (_) repeated.
     */
    public static final int LINE = 3;

    /**
     A heavy line repeated.
     */
    public static final int HEAVY = 4;

    /**
     A middle dot character repeated.
     */
    public static final int MIDDLE_DOT = 5;

    /**
     * Counts the constants; because the codes 0 to 5 are contiguous, a code c is defined exactly
     * when 0 <= c < length.
     */
    public static final int length = 6;

    private TabLeader() {
    }

    public static String getName(int tabLeader) {
        switch (tabLeader) {
            case NONE:
                return "NONE";

            case DOTS:
                return "DOTS";

            case DASHES:
                return "DASHES";

            case LINE:
                return "LINE";

            case HEAVY:
                return "HEAVY";

            case MIDDLE_DOT:
                return "MIDDLE_DOT";
            // Codes outside 0..5 return this message instead of throwing.
            default:
                return "Unknown TabLeader value.";
        }
    }

    public static String toString(int tabLeader) {
        switch (tabLeader) {
            case NONE:
                return "None";

            case DOTS:
                return "Dots";

            case DASHES:
                return "Dashes";

            case LINE:
                return "Line";

            case HEAVY:
                return "Heavy";

            case MIDDLE_DOT:
                return "MiddleDot";
            default:
                return "Unknown TabLeader value.";
        }
    }

    public static int fromName(String tabLeaderName) {
        if ("NONE".equals(tabLeaderName))
            return NONE;
        if ("DOTS".equals(tabLeaderName))
            return DOTS;
        if ("DASHES".equals(tabLeaderName))
            return DASHES;
        if ("LINE".equals(tabLeaderName))
            return LINE;
        if ("HEAVY".equals(tabLeaderName))
            return HEAVY;
        if ("MIDDLE_DOT".equals(tabLeaderName))
            return MIDDLE_DOT;
        // Null or any case variant, such as the toString result "Dots", falls through every check
        // and throws.
        throw new IllegalArgumentException("Unknown TabLeader name.");
    }

    /**
     * A new array is built on each call, so a caller may modify it without affecting later
     * results.
     */
    public static int[] getValues() {
        return new int[]
                {
                        NONE,
                        DOTS,
                        DASHES,
                        LINE,
                        HEAVY,
                        MIDDLE_DOT
                };
    }
}
