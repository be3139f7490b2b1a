package com.drarorel.tika.asp.words;

/**
 * Specifies a type of zoom to be applied to the document when it opens in a viewer.
 *
 */
public final class ZoomType {
    private ZoomType() {
    }

    /**
     * Users can zoom using a zoom factor.
     */
    public static final int CUSTOM = 0;

    /**
     * NONE shares the value 0 with CUSTOM, so the two cannot be told apart once stored as an int.
     */
    public static final int NONE = 0;

    /**
     * Zooms document pages in full.
     */
    public static final int FULL_PAGE = 1;

    /**
     * Zooms document pages to the width of the window.
     */
    public static final int PAGE_WIDTH = 2;

    /**
     * Zooms to the document text width of the window.
     */
    public static final int TEXT_FIT = 3;

    /**
     * The number of values returned by getValues().
     */
    public static final int length = 5;

    /**
     * Value 0 maps to the combined CUSTOM | NONE name. Unknown values return a message string
     * rather than throwing.
     */
    public static String getName(int value) {
        switch (value) {
            case CUSTOM:
                return "CUSTOM | NONE";

            case FULL_PAGE:
                return "FULL_PAGE";

            case PAGE_WIDTH:
                return "PAGE_WIDTH";

            case TEXT_FIT:
                return "TEXT_FIT";

            default:
                return "Unknown ZoomType value.";
        }
    }

    public static String toString(int value) {
        switch (value) {
            case CUSTOM:
                return "Custom | None";

            case FULL_PAGE:
                return "FullPage";

            case PAGE_WIDTH:
                return "PageWidth";

            case TEXT_FIT:
                return "TextFit";

            default:
                return "Unknown ZoomType value.";
        }
    }

    /**
     * Names must match exactly and are case sensitive. Null or any other string throws
     * IllegalArgumentException. Both "CUSTOM" and "NONE" return 0.
     */
    public static int fromName(String name) {
        if ("CUSTOM".equals(name)) {
            return ZoomType.CUSTOM;
        }

        if ("NONE".equals(name)) {
            return ZoomType.NONE;
        }

        if ("FULL_PAGE".equals(name)) {
            return ZoomType.FULL_PAGE;
        }

        if ("PAGE_WIDTH".equals(name)) {
            return ZoomType.PAGE_WIDTH;
        }

        if ("TEXT_FIT".equals(name)) {
            return ZoomType.TEXT_FIT;
        }

        throw new IllegalArgumentException("Unknown ZoomType name.");
    }

    /**
     * Returns a new array on each call. It holds 5 entries but only 4 distinct values, since 0
     * appears twice.
     */
    public static int[] getValues() {
        return new int[] { CUSTOM, NONE, FULL_PAGE, PAGE_WIDTH, TEXT_FIT };
    }
}
