package tika.words;

/**
 * Specifies how a cell is merged with adjacent cells.
 */
public final class CellMerge
{
    /**
     * No merging in the direction of interest.
     */
    public static final int NONE = 0;

    /**
     * Merge starts in this cell.
     */
    public static final int FIRST = 1;

    /**
     * Previous merge is continued in this cell.
     */
    public static final int PREVIOUS = 2;

    /**
     * The number of constants specifically defined in this class.
     */
    public static final int length = 3;


    /**
     * Holds only constants and is never instantiated.
     */
    private CellMerge()
    {
    }


    /**
     * Gets the name of a CellMerge constant.
     *
     * @param cellMerge
     *            A CellMerge constant.
     * @return The name of the specified constant.
     */
    public static String getName(int cellMerge)
    {
        // Returns the constant's identifier, which is the form fromName accepts. An unknown value
        // returns a message instead of throwing.
        switch (cellMerge)
        {
        case NONE:
            return "NONE";
        case FIRST:
            return "FIRST";
        case PREVIOUS:
            return "PREVIOUS";
        default:
            return "Unknown CellMerge value.";
        }
    }


    /**
     * Returns a string representation of the specified cell merge mode.
     *
     * @param cellMerge
     *            The cell merge mode that should be represented.
     * @return A string representation of the specified cell merge mode.
     */
    public static String toString(int cellMerge)
    {
        // Mixed-case display form. fromName rejects it: "First" throws.
        switch (cellMerge)
        {
        case 0:
            return "None";
        case 1:
            return "First";
        case 2:
            return "Previous";
        default:
            return "Unknown CellMerge value.";
        }
    }


    /**
     * Converts a cell merge name to its value.
     *
     * @param cellMergeName
     *            The name of a cell merge constant.
     * @return The specified cell merge constant.
     */
    public static int fromName(String cellMergeName)
    {
        // The match is exact and case-sensitive. A null name matches nothing and ends in
        // IllegalArgumentException.
        if ("NONE".equals(cellMergeName))
        {
            return 0;
        }
        if ("FIRST".equals(cellMergeName))
        {
            return 1;
        }
        if ("PREVIOUS".equals(cellMergeName))
        {
            return 2;
        }
        throw new IllegalArgumentException("Unknown CellMerge name.");
    }


    /**
     * Gets all cell merge modes that are available.
     *
     * @return An array containing all cell merge modes.
     */
    public static int[] getValues()
    {
        // A new array is built on each call, so callers may change it freely.
        return new int[] { NONE, FIRST, PREVIOUS };
    }
}
