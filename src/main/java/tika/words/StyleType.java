/*
 * Maps the four style-type int codes to and from strings: getName gives the upper-case constant
 * name and fromName parses it back, toString gives a capitalized label, and getValues lists the
 * codes in ascending order. The class holds no state and cannot be instantiated.
 */
package tika.words;

/**
 Specifies the style type.
 */
public final class StyleType {
    /**
     Paragraph style.
     */
    public static final int PARAGRAPH = 1;

    /**
     Character style.
     */
    public static final int CHARACTER = 2;

    /**
     Table style.
     */
    public static final int TABLE = 3;

    /**
     List style.
     */
    public static final int LIST = 4;

    /**
     * Counts the defined constants rather than giving the largest code; here both are 4 because
     * the codes run from 1 to 4.
     */
    public static final int length = 4;

    private StyleType() {
    }

    public static String getName(int styleType) {
        switch (styleType) {
            case PARAGRAPH:
                return "PARAGRAPH";

            case CHARACTER:
                return "CHARACTER";

            case TABLE:
                return "TABLE";

            case LIST:
                return "LIST";
            // Any code outside 1..4, including 0, yields this message instead of throwing.
            default:
                return "Unknown StyleType value.";
        }
    }

    public static String toString(int styleType) {
        switch (styleType) {
            case PARAGRAPH:
                return "Paragraph";

            case CHARACTER:
                return "Character";

            case TABLE:
                return "Table";

            case LIST:
                return "List";
            default:
                return "Unknown StyleType value.";
        }
    }

    public static int fromName(String styleTypeName) {
        if ("PARAGRAPH".equals(styleTypeName))
            return PARAGRAPH;
        if ("CHARACTER".equals(styleTypeName))
            return CHARACTER;
        if ("TABLE".equals(styleTypeName))
            return TABLE;
        if ("LIST".equals(styleTypeName))
            return LIST;
        // Matching is exact and case-sensitive, so null or the toString form such as "Paragraph"
        // throws here.
        throw new IllegalArgumentException("Unknown StyleType name.");
    }

    public static int[] getValues() {
        return new int[]
                {
                        PARAGRAPH,
                        CHARACTER,
                        TABLE,
                        LIST
                };
    }
}
