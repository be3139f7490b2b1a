/*
 * Defines two granularity values, 0 and 1, with length 2 as their count, using the same lookups as
 * GeneralFormat. getName and toString fall back to a fixed text for any other value. fromName
 * accepts only the exact upper-case names and throws IllegalArgumentException otherwise, including
 * for null. getValues returns a new array in numeric order.
 */
package tika.words;

public final class Granularity
{
    private Granularity()
    {
    }

    public final static int CHAR_LEVEL = 0;
    public final static int WORD_LEVEL = 1;
    public final static int length = 2;

    public static String getName(int value)
    {
        switch (value)
        {
            case 0: return "CHAR_LEVEL";
            case 1: return "WORD_LEVEL";
        }
        return "Unknown Granularity value.";
    }

    public static String toString(int value)
    {
        switch (value)
        {
            case 0: return "CharLevel";
            case 1: return "WordLevel";
        }
        return "Unknown Granularity value.";
    }

    public static int fromName(String name)
    {
        if ("CHAR_LEVEL".equals(name)) return 0;
        if ("WORD_LEVEL".equals(name)) return 1;
        throw new IllegalArgumentException("Unknown Granularity name.");
    }

    public static int[] getValues()
    {
        return new int[]
        {
            CHAR_LEVEL,
            WORD_LEVEL,
        };
    }
}
