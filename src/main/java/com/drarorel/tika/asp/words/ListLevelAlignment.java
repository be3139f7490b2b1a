package com.drarorel.tika.asp.words;

/**
 * Specifies the alignment of the number of a list level. See ListLevel.
 */
public final class ListLevelAlignment
{
    private ListLevelAlignment() { }
	
    /**
     * Returns the name of a specified value from ListLevelAlignment.
     * 
     * @param value an 32-bits integer.
     * @return a String containing the name of value.
     */
    public static String getName(final int value)
    {
        switch (value)
        {
            case LEFT:
                return "LEFT";
            case CENTER:
                return "CENTER";
            case RIGHT:
                return "RIGHT";
        }

        return "Unknown ListLevelAlignment value.";
    }
    
    /**
     * Returns the string representation of a specified value from ListLevelAlignment.
     * 
     * @param listLevelAlignment an 32-bits integer.
     * @return a String representation of the specified value.
     */
    public static String toString(final int listLevelAlignment) 
    {
        switch (listLevelAlignment)
        {
            case LEFT:
                return "Left";
            case CENTER:
                return "Center";
            case RIGHT:
                return "Right";
            default:
                return "Unknown ListLevelAlignment value.";
        }
    }
    
    /**
     * Returns the value of a specified name from ListLevelAlignment.
     * 
     * @param listLevelAlignmentName a String representation of the specified value.
     * @return an 32-bits integer.
     */
    public static int fromName(String listLevelAlignmentName)
    {
        if ("LEFT".equals(listLevelAlignmentName))
            return LEFT;
        if ("CENTER".equals(listLevelAlignmentName))
            return CENTER;
        if ("RIGHT".equals(listLevelAlignmentName))
            return RIGHT;

        throw new IllegalArgumentException("Unknown ListLevelAlignment name.");
    }
    
    /**
     * Returns an array of values of ListLevelAlignment.
     * 
     * @return an array of 32-bits integers.
     */
    public static int[] getValues()
    {
        return new int[] {
            LEFT,
            CENTER,
            RIGHT
        };
    }
    
    public static final int length = 3;

    /**
     * Level's number alignment is Left.
     */
    public static final int LEFT = 0;

    /**
     * Level's number alignment is Center.
     */
    public static final int CENTER = 1;

    /**
     * Level's number alignment is Right.
     */
    public static final int RIGHT = 2;
}
