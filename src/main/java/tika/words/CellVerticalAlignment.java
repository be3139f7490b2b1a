package tika.words;

/**
 * Represents a vertical text alignment within a cell.
 */
public final class CellVerticalAlignment
{
    /**
     * Text starts from top of the cell.
     */
    public static final int TOP = 0;

    /**
     * Text starts from center of the cell.
     */
    public static final int CENTER = 1;

    /**
     * Text starts from bottom of the cell.
     */
    public static final int BOTTOM = 2;

    /**
     * The number of constants specifically defined in this class.
     */
    public static final int length = 3;


    /**
     * Holds only constants and is never instantiated.
     */
    private CellVerticalAlignment()
    {
    }


    /**
     * Gets the name of a CellVerticalAlignment constant.
     *
     * @param cellVerticalAlignment
     *            A CellVerticalAlignment constant.
     * @return The name of the specified constant.
     */
    public static String getName(int cellVerticalAlignment)
    {
        // Returns the constant's identifier, which is the form fromName accepts. An unknown value
        // returns a message instead of throwing.
        switch (cellVerticalAlignment)
        {
        case TOP:
            return "TOP";
        case CENTER:
            return "CENTER";
        case BOTTOM:
            return "BOTTOM";
        default:
            return "Unknown CellVerticalAlignment value.";
        }
    }


    /**
     * Returns a string representation of the specified cell vertical alignment.
     *
     * @param cellVerticalAlignment
     *            The cell vertical alignment that should be represented.
     * @return A string representation of the specified cell vertical alignment.
     */
    public static String toString(int cellVerticalAlignment)
    {
        // Mixed-case display form. fromName rejects it: "Center" throws.
        switch (cellVerticalAlignment)
        {
        case TOP:
            return "Top";
        case CENTER:
            return "Center";
        case BOTTOM:
            return "Bottom";
        default:
            return "Unknown CellVerticalAlignment value.";
        }
    }


    /**
     * Converts a cell vertical alignment name to its value.
     *
     * @param cellVerticalAlignmentName
     *            The name of a cell vertical alignment constant.
     * @return The specified cell vertical alignment constant.
     */
    public static int fromName(String cellVerticalAlignmentName)
    {
        // The match is exact and case-sensitive. A null name matches nothing and ends in
        // IllegalArgumentException.
        if ("TOP".equals(cellVerticalAlignmentName))
        {
            return 0;
        }
        if ("CENTER".equals(cellVerticalAlignmentName))
        {
            return 1;
        }
        if ("BOTTOM".equals(cellVerticalAlignmentName))
        {
            return 2;
        }
        throw new IllegalArgumentException("Unknown CellVerticalAlignment name.");
    }


    /**
     * Gets all cell vertical alignments that are available.
     *
     * @return An array containing all cell vertical alignment.
     */
    public static int[] getValues()
    {
        // A new array is built on each call, so callers may change it freely.
        return new int[] { TOP, CENTER, BOTTOM };
    }
}
