package tika.words;

/**
 * <p></p>
 * @see 规范的常量类型
 */
public final class ImportFormatMode {


    /**
     * 
     * Source content formatting is converted to existing styles at the destination document and direct formatting removed.
     * 
     * 
     */
    public static final int USE_DESTINATION_STYLES = 0;

    /**
     * 
     * Formatting of source content is kept. Source styles are copied to the destination document unless a style with the same name already exists.
     * 
     * 
     */
    public static final int KEEP_SOURCE_FORMATTING = 1;

    /**
     * 
     * Formatting of source content is kept. Source styles are copied to the destination document and a unique name is given to styles with non-matching definitions.
     * 
     * 
     */
    public static final int KEEP_DIFFERENT_STYLES = 2;

    /**
     * Only static members are used; the private constructor prevents instances.
     */
    private ImportFormatMode() {
    }

    /**
     * Count of constants 0 to 2. Keep it in step with getValues and the switches.
     */
    public final static int length = 3;

    /**
     * 
     * Gets the name of the ImportFormatMode constant.
     * 
     * 
     * 
     * @param importFormatMode  The const value.
     * 
     * 
     */
    public static String getName(int importFormatMode) {
        // Returns the Java name that fromName accepts.
        switch (importFormatMode) {
            case USE_DESTINATION_STYLES:
                return "USE_DESTINATION_STYLES";
            case KEEP_SOURCE_FORMATTING:
                return "KEEP_SOURCE_FORMATTING";
            case KEEP_DIFFERENT_STYLES:
                return "KEEP_DIFFERENT_STYLES";
            // Unknown values return this message instead of throwing.
            default:
                return "Unknown ImportFormatMode value.";
        }
    }

    /**
     * Returns the display name, e.g. KeepSourceFormatting for 1. fromName rejects this form.
     */
    public static String toString(int importFormatMode) {
        switch (importFormatMode) {
            case USE_DESTINATION_STYLES:
                return "UseDestinationStyles";
            case KEEP_SOURCE_FORMATTING:
                return "KeepSourceFormatting";
            case KEEP_DIFFERENT_STYLES:
                return "KeepDifferentStyles";
            default:
                return "Unknown ImportFormatMode value.";
        }
    }

    /**
     * 
     * Gets the ImportFormatMode constant by  name.
     * 
     * 
     * 
     * @param importFormatModeName  The name.
     * 
     * 
     */
    public static int fromName(String importFormatModeName) {
        // Matching is exact and case-sensitive. Null or any other text throws below.
        if ("USE_DESTINATION_STYLES".equals(importFormatModeName))
            return USE_DESTINATION_STYLES;
        if ("KEEP_SOURCE_FORMATTING".equals(importFormatModeName))
            return KEEP_SOURCE_FORMATTING;
        if ("KEEP_DIFFERENT_STYLES".equals(importFormatModeName))
            return KEEP_DIFFERENT_STYLES;
        throw new IllegalArgumentException("Unknown ImportFormatMode name.");
    }

    public static int[] getValues() {
        // Returns a new array on each call, in value order.
        return new int[] { 0, 1, 2 };
    }
}
