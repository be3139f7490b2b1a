/*
 * Maps the two int codes for where a page border's distance is measured to names and back; getName
 * and fromName round-trip the upper-case constant names, while toString gives a mixed-case label.
 */
package com.drarorel.tika.asp.words;

/**
 * Specifies the distance from the page border.
 */
public final class PageBorderDistanceFrom {

    private PageBorderDistanceFrom()
    {
    }

    /**
     * Measure distance from the text
     */
    public final static int TEXT = 0;
    /**
     * Measure distance from the page edge
     */
    public final static int PAGE_EDGE = 1;

    /**
     * Count of codes; the values run from 0 to length - 1 with no gaps.
     */
    public final static int length = 2;

    public static String getName(int pageBorderDistanceFrom) {
        switch (pageBorderDistanceFrom) {
            case TEXT:
                return "TEXT";
            case PAGE_EDGE:
                return "PAGE_EDGE";
            default:
                // Out-of-range codes return this message rather than throwing.
                return "Unknown PageBorderDistanceFrom value.";
        }
    }

    public static String toString(int pageBorderDistanceFrom) {
        switch (pageBorderDistanceFrom) {
            case TEXT:
                return "Text";
            case PAGE_EDGE:
                return "PageEdge";
            default:
                return "Unknown PageBorderDistanceFrom value.";
        }
    }

    /**
     * Matching is exact and case-sensitive, so "PageEdge" from toString or a null name reaches the
     * exception.
     */
    public static int fromName(String pageBorderDistanceFromName) {
        if ("TEXT".equals(pageBorderDistanceFromName))
            return PageBorderDistanceFrom.TEXT;
        if ("PAGE_EDGE".equals(pageBorderDistanceFromName))
            return PageBorderDistanceFrom.PAGE_EDGE;
        throw new IllegalArgumentException("Unknown PageBorderDistanceFrom name.");
    }

    /**
     * A new array is built on each call.
     */
    public static int[] getValues() {
        return new int[] {
                PageBorderDistanceFrom.TEXT,
                PageBorderDistanceFrom.PAGE_EDGE
        };
    }
}
