package com.drarorel.tika.asp.words;

/**
 * Specifies the primary direction of text in a document.
 */
public final class DocumentDirection
{
    /**
     Text direction should be from left to right.
     */
    public static final int LEFT_TO_RIGHT = 0;
    /**
     Text direction should be from right to left.
     */
    public static final int RIGHT_TO_LEFT = 1;
    /**
     Text direction should be autodetected.
     */
    public static final int AUTO = 2;

    /**
     * The number of constant values supported by the DocumentDirection enum.
     */
    public static final int length = 3;

    /**
     * Returns the string representation of DocumentDirection
     */
    public static String getName(int documentDirection)
        {
        // Values outside 0 to 2 return the unknown text rather than throwing.
        switch (documentDirection)
        {
            case DocumentDirection.LEFT_TO_RIGHT:
                return "LEFT_TO_RIGHT";
            case DocumentDirection.RIGHT_TO_LEFT:
                return "RIGHT_TO_LEFT";
            case DocumentDirection.AUTO:
                return "AUTO";
        }
            
        return "Unknown DocumentDirection value.";
    }
    /**
       * Returns the string representation of DocumentDirection
       */
    public static String toString(int documentDirection)
        {
        // The display forms are camel case and are not accepted by fromName.
        switch (documentDirection)
        {
            case DocumentDirection.LEFT_TO_RIGHT:
                return "LeftToRight";
            case DocumentDirection.RIGHT_TO_LEFT:
                return "RightToLeft";
            case DocumentDirection.AUTO:
                return "Auto";
        }

        return "Unknown DocumentDirection value.";
    }
    /**
     * Returns enum value from its string representation
     */
    public static int fromName(String documentDirectionName)
    {
        // Only the exact upper-case getName forms match. Null or anything else throws
        // IllegalArgumentException.
        if ("LEFT_TO_RIGHT".equals(documentDirectionName))
            return DocumentDirection.LEFT_TO_RIGHT;
        if ("RIGHT_TO_LEFT".equals(documentDirectionName))
            return DocumentDirection.RIGHT_TO_LEFT;
        if ("AUTO".equals(documentDirectionName))
            return DocumentDirection.AUTO;

        throw new IllegalArgumentException("Unknown DocumentDirection name.");
     }

    /**
     * Returns the values of all enumeration values.
     */
    public static int[] getValues()
    {
        // Entries follow the numeric order 0, 1, 2, and AUTO comes last.
        return new int[] {  LEFT_TO_RIGHT, RIGHT_TO_LEFT, AUTO};
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private DocumentDirection()
    {
        // not called
    }
}
