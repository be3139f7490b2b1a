package com.drarorel.tika.asp.words;

/**
Specifies the docking state of a task pane.
*/
public final class TaskPaneDockState
{
    /**
    Docked to the right side.
    */
    public static final int RIGHT = 0;
    /**
    Docked to the left side.
    */
    public static final int LEFT = 1;
    /**
     * Number of values. RIGHT and LEFT are 0 and 1, so valid values run from 0 to length - 1.
     */
    public static final int length = 2;

    private TaskPaneDockState() //Prevent direct instantiation
    {
    }

    /**
     * Gets the underlying enum member name.
     * @param value
     * @return 
    */
    public static String getName(int value)
    {
        // Unknown values return a message string rather than throwing, unlike fromName.
        switch (value)
        {

            case RIGHT:
                return "RIGHT";

            case LEFT:
                return "LEFT";

            default:
                return "Unknown TaskPaneDockState value.";
        }
    }

    /**
     * Converts the specified underlying value to human-readable string.
     * @param value
     * @return 
    */
    public static String toString(int value)
    {
        switch (value)
        {
            case RIGHT:
                return "Right";
            case LEFT:
                return "Left";

            default:
                return "Unknown TaskPaneDockState value.";
        }
    }

    /**
     * Parses a name of the underlying enum into int value.
     * @param value
     * @return 
    */
    public static int fromName(String value)
    {
        // Case-sensitive; null or any other text throws IllegalArgumentException.
        if ("RIGHT".equals(value))
            return RIGHT;
        if ("LEFT".equals(value))
            return LEFT;

        throw new IllegalArgumentException("Unknown TaskPaneDockState name.");
    }

    /**
     * Gets all values of the underlying enum.
     * @return 
    */
    public static int[] getValues()
    {
        return new int[]{
            RIGHT,
            LEFT
        };
    }
}
