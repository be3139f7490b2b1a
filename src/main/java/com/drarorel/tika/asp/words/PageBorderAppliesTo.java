package com.drarorel.tika.asp.words;

/**
 * Specifies which pages will have the borders displayed on them.
 */
public final class PageBorderAppliesTo {

    /**
     * Holds int constants only and is never instantiated.
     */
    private PageBorderAppliesTo()
    {
    }

    /**
     * Used to format all pages in the section.
     */
    public final static int ALL_PAGES = 0;
    /**
     * Used for pages that are the first page in the section.
     */
    public final static int FIRST_PAGE = 1;
    /**
     * Used for pages that are not the first page in the section.
     */
    public final static int OTHER_PAGES = 2;

    /**
     * Number of defined values. It must match getValues and the switches below.
     */
    public final static int length = 3;

    /**
     * Returns the constant name, which is the only form fromName accepts back. Unknown values
     * return text instead of throwing.
     */
    public static String getName(int pageBorderAppliesTo) {
        switch (pageBorderAppliesTo) {
            case ALL_PAGES:
                return "ALL_PAGES";
            case FIRST_PAGE:
                return "FIRST_PAGE";
            case OTHER_PAGES:
                return "OTHER_PAGES";
            default:
                return "Unknown PageBorderAppliesTo value.";
        }
    }

    /**
     * Returns the display form, such as FirstPage, which fromName does not parse.
     */
    public static String toString(int pageBorderAppliesTo) {
        switch (pageBorderAppliesTo) {
            case ALL_PAGES:
                return "AllPages";
            case FIRST_PAGE:
                return "FirstPage";
            case OTHER_PAGES:
                return "OtherPages";
            default:
                return "Unknown PageBorderAppliesTo value.";
        }
    }

    /**
     * Matching is exact and case-sensitive. Null or any other text throws.
     */
    public static int fromName(String pageBorderAppliesToName) {
        if ("ALL_PAGES".equals(pageBorderAppliesToName))
            return PageBorderAppliesTo.ALL_PAGES;
        if ("FIRST_PAGE".equals(pageBorderAppliesToName))
            return PageBorderAppliesTo.FIRST_PAGE;
        if ("OTHER_PAGES".equals(pageBorderAppliesToName))
            return PageBorderAppliesTo.OTHER_PAGES;
        throw new IllegalArgumentException("Unknown PageBorderAppliesTo name.");
    }

    /**
     * Builds a new array on each call, so callers may change it freely.
     */
    public static int[] getValues() {
        return new int[] {
                PageBorderAppliesTo.ALL_PAGES,
                PageBorderAppliesTo.FIRST_PAGE,
                PageBorderAppliesTo.OTHER_PAGES
        };
    }
}
