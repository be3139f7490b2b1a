/*
 * Int constants for drop cap placement, numbered 0 to 2 as plain choices rather than bit flags, so
 * there is no mask splitting or name-set conversion. Values map to constant names and display
 * names, and back from constant names.
 */
package tika.words;

public final class DropCapPosition
{
    public static final int NONE = 0;
    public static final int NORMAL = 1;
    public static final int MARGIN = 2;
    /**
     * Equals the number of values, which run from 0 to length - 1.
     */
    public static final int length = 3;
    
    private DropCapPosition()
    {}
    
    public static String getName(int dropCapPosition)
    {
        switch (dropCapPosition)
        {
            case 0:
                return "NONE";
            case 1:
                return "NORMAL";
            case 2:
                return "MARGIN";
        }
        return "Unknown DropCapPosition value.";
    }
    
    /**
     * Gives display names such as "Margin", which fromName does not accept.
     */
    public static String toString(int dropCapPosition)
    {
        switch (dropCapPosition)
        {
            case 0:
                return "None";
            case 1:
                return "Normal";
            case 2:
                return "Margin";
        }
        return "Unknown DropCapPosition value.";
    }
    
    /**
     * Case-sensitive; null or unknown text throws.
     */
    public static int fromName(String dropCapPositionName)
    {
        if ("NONE".equals(dropCapPositionName)) {
            return 0;
        }
        if ("NORMAL".equals(dropCapPositionName)) {
            return 1;
        }
        if ("MARGIN".equals(dropCapPositionName)) {
            return 2;
        }
        throw new IllegalArgumentException("Unknown DropCapPosition name.");
    }
    
    public static int[] getValues()
    {
        return new int[] { 0, 1, 2 };
    }
}
