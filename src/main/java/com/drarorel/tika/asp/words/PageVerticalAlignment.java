package com.drarorel.tika.asp.words;

/**
 * Specifies how text is vertically aligned on lines within a section.
 */
public final class PageVerticalAlignment {

    /**
     * Holds int constants only and is never instantiated.
     */
    private PageVerticalAlignment()
    {
    }

    /**
     * The text is vertically aligned to the top margin of the section.
     */
    public final static int TOP = 0;
    /**
     * The text is vertically aligned to the center of the section.
     */
    public final static int CENTER = 1;
    /**
     * The text is vertically aligned between the top and bottom margins of the section.
     */
    public final static int JUSTIFY = 2;
    /**
     * The text is vertically aligned to the bottom margin of the section.
     */
    public final static int BOTTOM = 3;

    /**
     * Number of values 0 to 3. Keep it in step with getValues and the switches.
     */
    public final static int length = 4;

    public static String getName(int pageVerticalAlignment) {
        switch (pageVerticalAlignment) {
            case TOP:
                return "TOP";
            case CENTER:
                return "CENTER";
            case JUSTIFY:
                return "JUSTIFY";
            case BOTTOM:
                return "BOTTOM";
            default:
                return "Unknown PageVerticalAlignment value.";
        }
    }

    /**
     * Returns the display form such as Justify. fromName accepts only the upper-case getName form.
     */
    public static String toString(int pageVerticalAlignment) {
        switch (pageVerticalAlignment) {
            case TOP:
                return "Top";
            case CENTER:
                return "Center";
            case JUSTIFY:
                return "Justify";
            case BOTTOM:
                return "Bottom";
            default:
                return "Unknown PageVerticalAlignment value.";
        }
    }

    /**
     * Names are tested alphabetically. Each name is distinct, so the order does not change the
     * result. Null or unknown text throws.
     */
    public static int fromName(String pageVerticalAlignmentName) {
        if ("BOTTOM".equals(pageVerticalAlignmentName))
            return PageVerticalAlignment.BOTTOM;
        if ("CENTER".equals(pageVerticalAlignmentName))
            return PageVerticalAlignment.CENTER;
        if ("JUSTIFY".equals(pageVerticalAlignmentName))
            return PageVerticalAlignment.JUSTIFY;
        if ("TOP".equals(pageVerticalAlignmentName))
            return PageVerticalAlignment.TOP;
        throw new IllegalArgumentException("Unknown PageVerticalAlignment name.");
    }

    /**
     * Values are listed alphabetically by name, not by number. Index 0 holds BOTTOM (3), so
     * getValues()[i] is not value i.
     */
    public static int[] getValues() {
        return new int[] {
                PageVerticalAlignment.BOTTOM,
                PageVerticalAlignment.CENTER,
                PageVerticalAlignment.JUSTIFY,
                PageVerticalAlignment.TOP
        };
    }
}
