/*
 * Defines page orientation as int constants PORTRAIT = 1 and LANDSCAPE = 2, with helpers that
 * convert between values, upper-case names and display strings. Values start at 1, so 0 is not a
 * valid orientation and maps to the unknown message. fromName accepts only the exact names
 * returned by getName; anything else, including null, throws IllegalArgumentException.
 */
package tika.words;

/// <summary>
/// Specifies the layout orientation of document when displayed or printed.
/// </summary>
public final class Orientation
{
    /**
     * Private constructor, so the class is only a holder of constants.
     */
    private Orientation() { }

    /** 
    Specifies that the document will be displayed in portrait mode.
    In other words, the height is greater than the width.
    */
    public static final int PORTRAIT = 1;
    /** 
    Specifies that the document will be displayed in landscape mode.
    In other words, the width is greater than the height.
    */
    public static final int LANDSCAPE = 2;

    /** The number of the Orientation values. */
    public static final int length = 2;

    /// <summary>
    /// Returns the name of the specified Orientation value.
    /// </summary>
    public static String getName(int orientation)
    {
        // Unmatched values such as 0 or 3 return the fixed unknown message rather than throwing.
        switch (orientation)
        {
        case Orientation.PORTRAIT:
            return "PORTRAIT";
        case Orientation.LANDSCAPE:
            return "LANDSCAPE";
        }
        return "Unknown Orientation value.";
    }

    /// <summary>
    /// Returns a string representation of the specified Orientation value.
    /// </summary>
    public static String toString(int orientation)
    {
        switch (orientation)
        {
        case Orientation.PORTRAIT:
            return "Portrait";
        case Orientation.LANDSCAPE:
            return "Landscape";
        }
        return "Unknown Orientation value.";
    }

    /// <summary>
    /// Returns the value from corresponding name of the Orientation enum.
    /// </summary>
    /// <exception cref="IllegalArgumentException"> when you trying to convert unknown name.</exception>
    public static int fromName(String orientationName)
    {
        // The comparison is case-sensitive, so "Portrait" from toString is rejected.
        if ("PORTRAIT".equals(orientationName))
        {
            return Orientation.PORTRAIT;
        }
        if ("LANDSCAPE".equals(orientationName))
        {
            return Orientation.LANDSCAPE;
        }
        
        throw new IllegalArgumentException("Unknown Orientation name.");
    }

    /**
     * Returns a new array in declaration order on each call.
     */
    public static int[] getValues()
    {
        return new int[]{PORTRAIT, LANDSCAPE};
    }
}
