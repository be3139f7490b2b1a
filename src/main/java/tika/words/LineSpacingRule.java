package tika.words;

/**
 * Specifies the line spacing type.
 */
final public class LineSpacingRule {

    /**
     * Specifies the line spacing is AT_LEAST.
     */
    public final static int AT_LEAST = 0;

    /**
     * Specifies the line spacing is EXACTLY.
     */
    public final static int EXACTLY = 1;

    /**
     * Specifies the line spacing is MULTIPLE.
     */
    public final static int MULTIPLE = 2;

    /**
     * The number of LineSpacingRule members.
     */
    public final static int length = 3;

    /**
     * Private so the class stays a holder of static constants.
     */
    private LineSpacingRule() {
    }

    /**
     * Returns a name of the specified value of the LineSpacingRule class.
     *
     * @param lineSpacingRule The value to get a name.
     * @return Returns the name of the integer that is specified as the lineSpacingRule parameter.
     */
    public static String getName(int lineSpacingRule) {
        // Returns the upper-case constant name, which is the form fromName accepts, so getName and
        // fromName round-trip for 0, 1 and 2.
        switch (lineSpacingRule) {
            case 0:
                return "AT_LEAST";
            case 1:
                return "EXACTLY";
            case 2:
                return "MULTIPLE";
            default:
                // Out-of-range values return this text and do not throw, unlike fromName.
                return "Unknown LineSpacingRule value.";
        }
    }

    /**
     * Returns a String that represents the specified LineSpacingRule value.
     */
    public static String toString(int lineSpacingRule) {
        // Returns the PascalCase form, which fromName rejects; use getName when the text must be
        // parsed back.
        switch (lineSpacingRule) {
            case 0:
                return "AtLeast";
            case 1:
                return "Exactly";
            case 2:
                return "Multiple";
            default:
                return "Unknown LineSpacingRule value.";
        }
    }

    /**
     * Converts a LineSpacingRule name to its internal integer value.
     *
     * @param lineSpacingRuleName The name of the LineSpacingRule value.
     * @return Returns the LineSpacingRule value, as an integer.
     */
    public static int fromName(String lineSpacingRuleName) {
        if ("AT_LEAST".equals(lineSpacingRuleName)) {
            return 0;
        } else {
            if ("EXACTLY".equals(lineSpacingRuleName)) {
                return 1;
            } else {
                if ("MULTIPLE".equals(lineSpacingRuleName)) {
                    return 2;
                } else {
                    // A null name matches no literal and also ends here, with
                    // IllegalArgumentException.
                    throw new IllegalArgumentException("Unknown LineSpacingRule name.");
                }
            }
        }
    }

    /**
     * Gets an array of LineSpacingRule integers, that consists of all possible values.
     *
     * @return Returns an array of all possible LineSpacingRule values,represented by integers.
     */
    public static int[] getValues() {
        // A fresh array is built on each call, so callers may change it without affecting later
        // calls.
        int[] values = new int[]{0, 1, 2};
        return values;
    }
}
