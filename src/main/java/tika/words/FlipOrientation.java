/*
 * Maps the four flip orientation constants to and from their names and display strings. The values
 * act as bit flags: HORIZONTAL is 1, VERTICAL is 2, and BOTH is their union 3. getNames and
 * fromNames therefore treat a value as a set of names joined with bitwise OR, while getName,
 * toString and fromName handle exactly one constant.
 */
package tika.words;

import java.util.HashSet;
import java.util.Set;

/// Specifies the orientation of the shape when it is flipped.
public final class FlipOrientation
{
    /// The shape is not flipped.
    public static final int NONE = 0;
    /// Flips the shape horizontally.
    public static final int HORIZONTAL = 1;
    /// Flips the shape vertically.
    public static final int VERTICAL = 2;
    /// Flips the shape both horizontally and vertically.
    public static final int BOTH = 3;

    /// Represents the count of members in the FlipOrientation enumeration.
    public static final int length = 4;

    /// Prevents from initializing FlipOrientation class internal instances.
    private FlipOrientation()
    {
    }

    public static String getName(int flipOrientation)
    {
        switch (flipOrientation)
        {
            case NONE:
                return "NONE";
            case HORIZONTAL:
                return "HORIZONTAL";
            case VERTICAL:
                return "VERTICAL";
            case BOTH:
                return "BOTH";
            default:
                return "Unknown FlipOrientation value.";
        }
    }

    /**
     * For 3, all three bit checks pass, so the set holds HORIZONTAL, VERTICAL and BOTH. NONE is
     * added only for exactly 0. Bits above the low two are ignored, so 4 yields an empty set.
     */
    public static Set<String> getNames(int flipOrientation)
    {
        Set<String> names = new HashSet<String>();

        if (flipOrientation == NONE)
        {
            names.add("NONE");
        }

        if ((HORIZONTAL & flipOrientation) == HORIZONTAL)
        {
            names.add("HORIZONTAL");
        }

        if ((VERTICAL & flipOrientation) == VERTICAL)
        {
            names.add("VERTICAL");
        }

        if ((BOTH & flipOrientation) == BOTH)
        {
            names.add("BOTH");
        }

        return names;
    }

    /**
     * Returns mixed-case display text, unlike getName, so passing this result to fromName throws
     * IllegalArgumentException.
     */
    public static String toString(int flipOrientation)
    {
        switch (flipOrientation)
        {
            case NONE:
                return "None";
            case HORIZONTAL:
                return "Horizontal";
            case VERTICAL:
                return "Vertical";
            case BOTH:
                return "Both";
            default:
                return "Unknown FlipOrientation value.";
        }
    }

    public static int fromName(String flipOrientationName)
    {
        if ("NONE".equals(flipOrientationName))
        {
            return NONE;
        }
        if ("HORIZONTAL".equals(flipOrientationName))
        {
            return HORIZONTAL;
        }
        if ("VERTICAL".equals(flipOrientationName))
        {
            return VERTICAL;
        }
        if ("BOTH".equals(flipOrientationName))
        {
            return BOTH;
        }
        throw new IllegalArgumentException("Unknown FlipOrientation name.");
    }

    /**
     * An empty set gives 0 (NONE), and any unknown name throws via fromName. The set
     * {"HORIZONTAL", "VERTICAL"} gives 1 | 2 = 3, the same value as {"BOTH"}.
     */
    public static int fromNames(Set<String> flipOrientationNames)
    {


        int value = 0;

        for (String name : flipOrientationNames)
        {
            value |= fromName(name);
        }

        return value;
    }

    /**
     * A new array is built on every call, so a caller that changes it affects no other caller.
     */
    public static int[] getValues()
    {
        return new int[]
                {
                        NONE,
                        HORIZONTAL,
                        VERTICAL,
                        BOTH,
                };
    }
}
