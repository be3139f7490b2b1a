/*
 * Defines the revision text effects as int constants from 0 to 8, along with lookups between each
 * value and two spellings of its name. getName and fromName are inverses over the upper-case
 * names, toString gives the mixed-case names, and getValues lists every constant. The class only
 * holds static members.
 */
package com.drarorel.tika.asp.words;

/**
 * Indicates the appearance in which text marked as revised is displayed.
 */
public final class RevisionTextEffect
{
    private RevisionTextEffect()
    {
    }

    public static final int
                        /** Text appears in its default position. */
                        NONE = 0,
                        /** Text appears in the color assigned to revisions by the reviewing author. */
                        COLOR = 1,
                        /** Text appears bolded. */
                        BOLD = 2,
                        /** Text appears italicized. */
                        ITALIC = 3,
                        /** Text appears underlined. */
                        UNDERLINE = 4,
                        /** Text appears with a double underline. */
                        DOUBLE_UNDERLINE = 5,
                        /** Text appears with a strikethrough. */
                        STRIKE_THROUGH = 6,
                        /** Text appears with a double strikethrough. */
                        DOUBLE_STRIKE_THROUGH = 7,
                        /** Text appears hidden. */
                        HIDDEN = 8;

    /**
     * The number of constants, one more than the largest value, HIDDEN = 8.
     */
    public static final int length = 9;

    /**
     * Unknown values return a message string instead of throwing, so the result is not always a
     * name that fromName accepts.
     */
    public static String getName(int revisionTextEffect)
    {
        switch (revisionTextEffect)
        {
            case NONE:
                return "NONE";
            case COLOR:
                return "COLOR";
            case BOLD:
                return "BOLD";
            case ITALIC:
                return "ITALIC";
            case UNDERLINE:
                return "UNDERLINE";
            case DOUBLE_UNDERLINE:
                return "DOUBLE_UNDERLINE";
            case STRIKE_THROUGH:
                return "STRIKE_THROUGH";
            case DOUBLE_STRIKE_THROUGH:
                return "DOUBLE_STRIKE_THROUGH";
            case HIDDEN:
                return "HIDDEN";
            default:
                return "Unknown RevisionTextEffect value.";
        }
    }

    /**
     * Same fallback as getName; these mixed-case strings are not accepted by fromName.
     */
    public static String toString(int revisionTextEffect)
    {
        switch (revisionTextEffect)
        {
            case NONE:
                return "None";
            case COLOR:
                return "Color";
            case BOLD:
                return "Bold";
            case ITALIC:
                return "Italic";
            case UNDERLINE:
                return "Underline";
            case DOUBLE_UNDERLINE:
                return "DoubleUnderline";
            case STRIKE_THROUGH:
                return "StrikeThrough";
            case DOUBLE_STRIKE_THROUGH:
                return "DoubleStrikeThrough";
            case HIDDEN:
                return "Hidden";
            default:
                return "Unknown RevisionTextEffect value.";
        }
    }

    /**
     * Matching is exact and case-sensitive. For example, "Bold" and null both throw, while "BOLD"
     * returns 2.
     */
    public static int fromName(String name)
    {
        if ("NONE".equals(name))
            return NONE;
        if ("COLOR".equals(name))
            return COLOR;
        if ("BOLD".equals(name))
            return BOLD;
        if ("ITALIC".equals(name))
            return ITALIC;
        if ("UNDERLINE".equals(name))
            return UNDERLINE;
        if ("DOUBLE_UNDERLINE".equals(name))
            return DOUBLE_UNDERLINE;
        if ("STRIKE_THROUGH".equals(name))
            return STRIKE_THROUGH;
        if ("DOUBLE_STRIKE_THROUGH".equals(name))
            return DOUBLE_STRIKE_THROUGH;
        if ("HIDDEN".equals(name))
            return HIDDEN;

        throw new IllegalArgumentException("Unknown RevisionTextEffect name.");
    }

    /**
     * A new array on every call, in ascending value order, so callers may change it freely.
     */
    public static int[] getValues()
    {
        return new int[] { NONE, COLOR, BOLD, ITALIC, UNDERLINE, DOUBLE_UNDERLINE, STRIKE_THROUGH, DOUBLE_STRIKE_THROUGH, HIDDEN };
    }
}
