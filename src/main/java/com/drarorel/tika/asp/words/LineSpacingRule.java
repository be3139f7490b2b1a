package com.drarorel.tika.asp.words;

/**
 * Specifies the type of spacing between lines.
 */
public final class LineSpacingRule {
    private LineSpacingRule() {
    }

    /**
     * "The line spacing will be at least a minimum value."
     */
    public static final int AT_LEAST = 0;

    /**
     * "The line spacing will be an exact value."
     */
    public static final int EXACTLY = 1;

    /**
     * "The line spacing is a multiple of the single line spacing."
     */
    public static final int MULTIPLE = 2;

    public static String getName(int lineSpacingRule) {
        switch (lineSpacingRule) {
            case AT_LEAST:
                return "AT_LEAST";
            case EXACTLY:
                return "EXACTLY";
            case MULTIPLE:
                return "MULTIPLE";
            default:
                return "Unknown LineSpacingRule value.";
        }
    }

    public static String toString(int lineSpacingRule) {
        switch (lineSpacingRule) {
            case AT_LEAST:
                return "AtLeast";
            case EXACTLY:
                return "Exactly";
            case MULTIPLE:
                return "Multiple";
            default:
                return "Unknown LineSpacingRule value.";
        }
    }

    public static int fromName(String lineSpacingRuleName) {
        if ("AT_LEAST".equals(lineSpacingRuleName)) {
            return AT_LEAST;
        }
        if ("EXACTLY".equals(lineSpacingRuleName)) {
            return EXACTLY;
        }
        if ("MULTIPLE".equals(lineSpacingRuleName)) {
            return MULTIPLE;
        }
        throw new IllegalArgumentException("Unknown LineSpacingRule name.");
    }

    public static int[] getValues() {
        return new int[] { AT_LEAST, EXACTLY, MULTIPLE };
    }

    /**
     * Number of values in this enumeration.
     */
    public static final int length = 3;
}
