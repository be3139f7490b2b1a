package com.drarorel.tika.asp.words;

/**
 * 指定要应用于处理的图像的颜色模式。
 */
public final class ImageColorMode {
    /** 不改变图像的颜色模式。 */
    public static final int NONE = 0;
    /** 使灰度图像。 */
    public static final int GRAYSCALE = 1;
    /** 将图像转换为黑白颜色模式。 */
    public static final int BLACK_AND_WHITE = 2;

    /**
     * Number of defined values; must stay in step with the constants and with getValues().
     */
    public static final int length = 3;

    private ImageColorMode() {}

    /** Retrieves the constant name for the given value. */
    public static String getName(int imageColorMode) {
        // Unknown values yield a message string, not an exception.
        switch(imageColorMode) {
            case NONE:
                return "NONE";
            case GRAYSCALE:
                return "GRAYSCALE";
            case BLACK_AND_WHITE:
                return "BLACK_AND_WHITE";
            default:
                return "Unknown ImageColorMode value.";
        }
    }

    /** Converts the given value to a string. */
    public static String toString(int imageColorMode) {
        // Returns the mixed-case form, for example "BlackAndWhite"; fromName rejects this form.
        switch(imageColorMode) {
            case NONE:
                return "None";
            case GRAYSCALE:
                return "Grayscale";
            case BLACK_AND_WHITE:
                return "BlackAndWhite";
            default:
                return "Unknown ImageColorMode value.";
        }
    }

    /** Converts the given string to a value. */
    public static int fromName(String imageColorModeName) {
        // Matching is exact and case-sensitive on the constant names; null or any other string
        // ends in IllegalArgumentException.
        if ("NONE".equals(imageColorModeName)) {
            return NONE;
        }
        if ("GRAYSCALE".equals(imageColorModeName)) {
            return GRAYSCALE;
        }
        if ("BLACK_AND_WHITE".equals(imageColorModeName)) {
            return BLACK_AND_WHITE;
        }
        throw new IllegalArgumentException("Unknown ImageColorMode name.");
    }

    /** Returns all values of the enum as an array. */
    public static int[] getValues() {
        // Listed in ascending value order, 0 to 2.
        return new int[] { NONE, GRAYSCALE, BLACK_AND_WHITE };
    }
}
