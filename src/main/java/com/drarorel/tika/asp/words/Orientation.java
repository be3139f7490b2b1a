package com.drarorel.tika.asp.words;

/**
 * Values start at 1, so length is a count, not an upper bound; 0 is not an orientation.
 */
public final class Orientation
{
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;
    public static final int length = 2;

    private Orientation() { }

    /**
     Returns the name of the enum field that has the specified value.
     */
    public static String getName(final int orientation)
    {
        // Unknown values return a message string instead of throwing.
        switch (orientation) {
            case PORTRAIT:
                return "PORTRAIT";
            case LANDSCAPE:
                return "LANDSCAPE";
            default:
                return "Unknown Orientation value.";
        }
    }

    /**
     Returns the string representation of the value.
     */
    public static String toString(final int orientation)
    {
        // Mixed-case forms that fromName does not accept.
        switch (orientation) {
            case PORTRAIT:
                return "Portrait";
            case LANDSCAPE:
                return "Landscape";
            default:
                return "Unknown Orientation value.";
        }
    }

    /**
     Gets the value of the specified enum field name.
     */
    public static int fromName(final String orientationName)
    {
        // Case-sensitive; null and unlisted names fall through to the exception.
        if ("PORTRAIT".equals(orientationName)) {
            return PORTRAIT;
        }
        if ("LANDSCAPE".equals(orientationName)) {
            return LANDSCAPE;
        }
        throw new IllegalArgumentException("Unknown Orientation name.");
    }

    /**
     List of all values of the enum.
     */
    public static int[] getValues()
    {
        return new int[] { PORTRAIT, LANDSCAPE };
    }
}
