/*
 * Defines five int codes, 0 to 4, plus DEFAULT, which reuses NORMAL's value. Static helpers turn a
 * code into its upper-case constant name or a mixed-case label, and turn an exact constant name
 * back into a code.
 */
package com.drarorel.tika.asp.words;

public final class MultiplePagesType {

    /**
     * Only static members are used, so the private constructor blocks instances.
     */
    private MultiplePagesType() {
    }

    public static final int NORMAL = 0;

    public static final int MIRROR_MARGINS = 1;

    public static final int TWO_PAGES_PER_SHEET = 2;

    public static final int BOOK_FOLD_PRINTING = 3;

    public static final int BOOK_FOLD_PRINTING_REVERSE = 4;

    /**
     * DEFAULT equals NORMAL (0), so the switch helpers can give them only one shared case and one
     * shared string.
     */
    public static final int DEFAULT = NORMAL;

    /**
     * Equals the number of entries getValues returns, six, because DEFAULT is listed as a separate
     * entry.
     */
    public static final int length = 6;

    /**
     * An unknown code does not throw; it returns the fixed "Unknown MultiplePagesType value."
     * text. Code 0 gets the combined "NORMAL | DEFAULT" name because both constants map to it.
     */
    public static String getName(int multiplePagesType) {
        switch (multiplePagesType) {
            case NORMAL:
                return "NORMAL | DEFAULT";
            case MIRROR_MARGINS:
                return "MIRROR_MARGINS";
            case TWO_PAGES_PER_SHEET:
                return "TWO_PAGES_PER_SHEET";
            case BOOK_FOLD_PRINTING:
                return "BOOK_FOLD_PRINTING";
            case BOOK_FOLD_PRINTING_REVERSE:
                return "BOOK_FOLD_PRINTING_REVERSE";
            default:
                return "Unknown MultiplePagesType value.";
        }
    }

    public static String toString(int multiplePagesType) {
        switch (multiplePagesType) {
            case NORMAL:
                return "Normal | Default";
            case MIRROR_MARGINS:
                return "MirrorMargins";
            case TWO_PAGES_PER_SHEET:
                return "TwoPagesPerSheet";
            case BOOK_FOLD_PRINTING:
                return "BookFoldPrinting";
            case BOOK_FOLD_PRINTING_REVERSE:
                return "BookFoldPrintingReverse";
            default:
                return "Unknown MultiplePagesType value.";
        }
    }

    /**
     * Matching uses String.equals on each literal, so it is exact and case-sensitive. "normal" or
     * null reach the IllegalArgumentException, and both "NORMAL" and "DEFAULT" return 0.
     */
    public static int fromName(String multiplePagesTypeName) {
        if ("NORMAL".equals(multiplePagesTypeName)) {
            return NORMAL;
        } else if ("MIRROR_MARGINS".equals(multiplePagesTypeName)) {
            return MIRROR_MARGINS;
        } else if ("TWO_PAGES_PER_SHEET".equals(multiplePagesTypeName)) {
            return TWO_PAGES_PER_SHEET;
        } else if ("BOOK_FOLD_PRINTING".equals(multiplePagesTypeName)) {
            return BOOK_FOLD_PRINTING;
        } else if ("BOOK_FOLD_PRINTING_REVERSE".equals(multiplePagesTypeName)) {
            return BOOK_FOLD_PRINTING_REVERSE;
        } else if ("DEFAULT".equals(multiplePagesTypeName)) {
            return DEFAULT;
        } else {
            throw new IllegalArgumentException("Unknown MultiplePagesType name.");
        }
    }

    /**
     * Each call builds a new array. DEFAULT repeats NORMAL, so 0 appears twice, at index 0 and
     * index 5.
     */
    public static int[] getValues() {
        return new int[]{
                NORMAL,
                MIRROR_MARGINS,
                TWO_PAGES_PER_SHEET,
                BOOK_FOLD_PRINTING,
                BOOK_FOLD_PRINTING_REVERSE,
                DEFAULT
        };
    }
}
