package tika.words;

/**
 * Specifies an underline type.
 */
public final class Underline
{
    /**
     * No underline.
     */
    public static final int NONE = 0;
    /**
     * A single underline, spanning the entire range.
     */
    public static final int SINGLE = 1;
    /**
     * Underline words, one underline per word
     */
    public static final int WORDS = 2;
    /**
     * A double underline, spanning the entire range.
     */
    public static final int DOUBLE = 3;
    /**
     * Underline formed with dots, spanning the entire range.
     */
    public static final int DOTTED = 4;
    /**
     * A thick, single underline, spanning the entire range.
     */
    public static final int THICK = 6;
    /**
     * Draws a dashed underline, spanning the entire range.
     */
    public static final int DASH = 7;
    /**
     * A long, dashed underline, spanning the entire range.
     */
    public static final int DASH_LONG = 39;
    /**
     * Draws a dash/dot/dash underline, spanning the entire range.
     */
    public static final int DOT_DASH = 9;
    /**
     * Draws a dash/dot/dot/dash underline, spanning the entire range.
     */
    public static final int DOT_DOT_DASH = 10;
    /**
     * Draws a curvy/wavy line, spanning the entire range.
     */
    public static final int WAVY = 11;
    /**
     * A thick, dotted, single underline, spanning the entire range.
     */
    public static final int DOTTED_HEAVY = 20;
    /**
     * A thick, dashed underline, spanning the entire range.
     */
    public static final int DASH_HEAVY = 23;
    /**
     * A thick, long, dashed underline, spanning the entire range.
     */
    public static final int DASH_LONG_HEAVY = 55;
    /**
     * A thick, dash/dot/dash underline, spanning the entire range.
     */
    public static final int DOT_DASH_HEAVY = 25;
    /**
     * A thick, dash/dot/dot/dash underline, spanning the entire range.
     */
    public static final int DOT_DOT_DASH_HEAVY = 26;
    /**
     * A thick, curvy/wavy line, spanning the entire range.
     */
    public static final int WAVY_HEAVY = 27;
    /**
     * A double, curvy/wavy line, spanning the entire range.
     */
    public static final int WAVY_DOUBLE = 43;

    /**
     * Holds only constants and static helpers; it is never instantiated.
     */
    private Underline()
    {
    }

    /**
     * Gets a name of a Underline constant.
     */
    public static String getName(int value)
    {
        // The values are not contiguous (5 and 8 are unused, DASH_LONG is 39), so names are mapped
        // by value here rather than by indexing an array.
        switch (value)
        {
            case NONE:
                return "NONE";
            case SINGLE:
                return "SINGLE";
            case WORDS:
                return "WORDS";
            case DOUBLE:
                return "DOUBLE";
            case DOTTED:
                return "DOTTED";
            case THICK:
                return "THICK";
            case DASH:
                return "DASH";
            case DASH_LONG:
                return "DASH_LONG";
            case DOT_DASH:
                return "DOT_DASH";
            case DOT_DOT_DASH:
                return "DOT_DOT_DASH";
            case WAVY:
                return "WAVY";
            case DOTTED_HEAVY:
                return "DOTTED_HEAVY";
            case DASH_HEAVY:
                return "DASH_HEAVY";
            case DASH_LONG_HEAVY:
                return "DASH_LONG_HEAVY";
            case DOT_DASH_HEAVY:
                return "DOT_DASH_HEAVY";
            case DOT_DOT_DASH_HEAVY:
                return "DOT_DOT_DASH_HEAVY";
            case WAVY_HEAVY:
                return "WAVY_HEAVY";
            case WAVY_DOUBLE:
                return "WAVY_DOUBLE";
            // An unknown value yields this message instead of an exception, so fromName cannot
            // turn it back into a value.
            default:
                return "Unknown Underline value.";
        }

    }

    /**
     * Gets a user-friendly string representing the constant.
     */
    public static String toString(int value)
    {
        // The display form, for example "DotDotDash", differs from the constant name and is not
        // accepted by fromName.
        switch (value)
        {
            case NONE:
                return "None";
            case SINGLE:
                return "Single";
            case WORDS:
                return "Words";
            case DOUBLE:
                return "Double";
            case DOTTED:
                return "Dotted";
            case THICK:
                return "Thick";
            case DASH:
                return "Dash";
            case DASH_LONG:
                return "DashLong";
            case DOT_DASH:
                return "DotDash";
            case DOT_DOT_DASH:
                return "DotDotDash";
            case WAVY:
                return "Wavy";
            case DOTTED_HEAVY:
                return "DottedHeavy";
            case DASH_HEAVY:
                return "DashHeavy";
            case DASH_LONG_HEAVY:
                return "DashLongHeavy";
            case DOT_DASH_HEAVY:
                return "DotDashHeavy";
            case DOT_DOT_DASH_HEAVY:
                return "DotDotDashHeavy";
            case WAVY_HEAVY:
                return "WavyHeavy";
            case WAVY_DOUBLE:
                return "WavyDouble";
            default:
                return "Unknown Underline value.";
        }

    }

    /**
     * Gets a value as specified by its name.
     */
    public static int fromName(String value)
    {
        // Exact, case-sensitive match on the names getName returns. Null or any other string
        // throws IllegalArgumentException. fromName(getName(v)) == v for every v in getValues.
        if ("NONE" .equals(value))
            return NONE;
        else if ("SINGLE" .equals(value))
            return SINGLE;
        else if ("WORDS" .equals(value))
            return WORDS;
        else if ("DOUBLE" .equals(value))
            return DOUBLE;
        else if ("DOTTED" .equals(value))
            return DOTTED;
        else if ("THICK" .equals(value))
            return THICK;
        else if ("DASH" .equals(value))
            return DASH;
        else if ("DASH_LONG" .equals(value))
            return DASH_LONG;
        else if ("DOT_DASH" .equals(value))
            return DOT_DASH;
        else if ("DOT_DOT_DASH" .equals(value))
            return DOT_DOT_DASH;
        else if ("WAVY" .equals(value))
            return WAVY;
        else if ("DOTTED_HEAVY" .equals(value))
            return DOTTED_HEAVY;
        else if ("DASH_HEAVY" .equals(value))
            return DASH_HEAVY;
        else if ("DASH_LONG_HEAVY" .equals(value))
            return DASH_LONG_HEAVY;
        else if ("DOT_DASH_HEAVY" .equals(value))
            return DOT_DASH_HEAVY;
        else if ("DOT_DOT_DASH_HEAVY" .equals(value))
            return DOT_DOT_DASH_HEAVY;
        else if ("WAVY_HEAVY" .equals(value))
            return WAVY_HEAVY;
        else if ("WAVY_DOUBLE" .equals(value))
            return WAVY_DOUBLE;
        else
            throw new IllegalArgumentException("Unknown Underline name.");
    }

    /**
     * Gets an array with all values of Underline.
     */
    public static int[] getValues()
    {
        // Listed in declaration order, not numeric order (DASH_LONG = 39 comes before DOT_DASH =
        // 9). A new array is built on each call, so callers may change it. Its 18 entries must
        // match length.
        return new int[] {
            Underline.NONE, Underline.SINGLE, Underline.WORDS, Underline.DOUBLE, Underline.DOTTED, Underline.THICK, Underline.DASH, Underline.DASH_LONG, Underline.DOT_DASH, Underline.DOT_DOT_DASH, Underline.WAVY, Underline.DOTTED_HEAVY, Underline.DASH_HEAVY, Underline.DASH_LONG_HEAVY, Underline.DOT_DASH_HEAVY, Underline.DOT_DOT_DASH_HEAVY, Underline.WAVY_HEAVY, Underline.WAVY_DOUBLE
        };
    }

    /**
     * Primitive object length.
     */
    public static final int length = 18;

}
