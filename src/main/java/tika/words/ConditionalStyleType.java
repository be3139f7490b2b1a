package tika.words;

/**
 Specifies the type of a conditional style that can be applied to tables.
 */
public final class ConditionalStyleType
{
	private ConditionalStyleType()
    {
    }


    /**
     Specifies a conditional style applied to the first row in the table.
     */
	public static final int FIRST_ROW = 0;
    /**
     Specifies a conditional style applied to the first column in the table.
     */
	public static final int FIRST_COLUMN = 1;
    /**
     Specifies a conditional style applied to the last row in the table.
     */
	public static final int LAST_ROW = 2;
    /**
     Specifies a conditional style applied to the last column in the table.
     */
	public static final int LAST_COLUMN = 3;
    /**
     Specifies a conditional style applied for odd row banding in the table.
     */
	public static final int ODD_ROW_BANDING = 4;
    /**
     Specifies a conditional style applied for odd column banding in the table.
     */
	public static final int ODD_COLUMN_BANDING = 5;
    /**
     Specifies a conditional style applied to even row banding in the table.
     */
	public static final int EVEN_ROW_BANDING = 6;
    /**
     Specifies a conditional style applied to even column banding in the table.
     */
	public static final int EVEN_COLUMN_BANDING = 7;

    /**
     Specifies a conditional style applied to the top-left cell of the table.
     */
	public static final int TOP_LEFT_CELL = 8;
    /**
     Specifies a conditional style applied to the top-right cell of the table.
     */
	public static final int TOP_RIGHT_CELL = 9;
    /**
     Specifies a conditional style applied to the bottom-left cell of the table.
     */
	public static final int BOTTOM_LEFT_CELL = 10;
    /**
     Specifies a conditional style applied to the bottom-right cell of the table.
     */
	public static final int BOTTOM_RIGHT_CELL = 11;


    /**
     The element count.
     */
	public static final int length = 12;
	
    /**
     * Returns the constant's identifier. Unknown values return a message string rather than
     * throwing.
     */
    public static String getName(int value)
    {
        switch(value)
        {
	        case FIRST_ROW:
	        	return "FIRST_ROW";
	        case FIRST_COLUMN:
	        	return "FIRST_COLUMN";
	        case LAST_ROW:
	        	return "LAST_ROW";
	        case LAST_COLUMN:
	        	return "LAST_COLUMN";
	        case ODD_ROW_BANDING:
	        	return "ODD_ROW_BANDING";
	        case ODD_COLUMN_BANDING:
	        	return "ODD_COLUMN_BANDING";
	        case EVEN_ROW_BANDING:
	        	return "EVEN_ROW_BANDING";
	        case EVEN_COLUMN_BANDING:
	        	return "EVEN_COLUMN_BANDING";
	        case TOP_LEFT_CELL:
	        	return "TOP_LEFT_CELL";
	        case TOP_RIGHT_CELL:
	        	return "TOP_RIGHT_CELL";
	        case BOTTOM_LEFT_CELL:
	        	return "BOTTOM_LEFT_CELL";
	        case BOTTOM_RIGHT_CELL:
	        	return "BOTTOM_RIGHT_CELL";
            default:
                return "Unknown ConditionalStyleType value.";
        }
    }
	
    /**
     * Returns the mixed-case form, for example "FirstRow". Unknown values return the same message
     * string as getName.
     */
    public static String toString(int value)
    {
        switch(value)
        {
	        case FIRST_ROW:
	        	return "FirstRow";
	        case FIRST_COLUMN:
	        	return "FirstColumn";
	        case LAST_ROW:
	        	return "LastRow";
	        case LAST_COLUMN:
	        	return "LastColumn";
	        case ODD_ROW_BANDING:
	        	return "OddRowBanding";
	        case ODD_COLUMN_BANDING:
	        	return "OddColumnBanding";
	        case EVEN_ROW_BANDING:
	        	return "EvenRowBanding";
	        case EVEN_COLUMN_BANDING:
	        	return "EvenColumnBanding";
	        case TOP_LEFT_CELL:
	        	return "TopLeftCell";
	        case TOP_RIGHT_CELL:
	        	return "TopRightCell";
	        case BOTTOM_LEFT_CELL:
	        	return "BottomLeftCell";
	        case BOTTOM_RIGHT_CELL:
	        	return "BottomRightCell";
            default:
                return "Unknown ConditionalStyleType value.";
        }
    }
	
	/**
	 * Accepts only the upper-case identifiers returned by getName. The toString forms, null and
	 * any other string throw IllegalArgumentException.
	 */
	public static int fromName(String name)
	{
	    if ("FIRST_ROW".equals(name))
	        return FIRST_ROW;
	    if ("FIRST_COLUMN".equals(name))
	        return FIRST_COLUMN;
	    if ("LAST_ROW".equals(name))
	        return LAST_ROW;
	    if ("LAST_COLUMN".equals(name))
	        return LAST_COLUMN;
	    if ("ODD_ROW_BANDING".equals(name))
	        return ODD_ROW_BANDING;
	    if ("ODD_COLUMN_BANDING".equals(name))
	        return ODD_COLUMN_BANDING;
	    if ("EVEN_ROW_BANDING".equals(name))
	        return EVEN_ROW_BANDING;
	    if ("EVEN_COLUMN_BANDING".equals(name))
	        return EVEN_COLUMN_BANDING;
	    if ("TOP_LEFT_CELL".equals(name))
	        return TOP_LEFT_CELL;
	    if ("TOP_RIGHT_CELL".equals(name))
	        return TOP_RIGHT_CELL;
	    if ("BOTTOM_LEFT_CELL".equals(name))
	        return BOTTOM_LEFT_CELL;
	    if ("BOTTOM_RIGHT_CELL".equals(name))
	        return BOTTOM_RIGHT_CELL;
	    throw new IllegalArgumentException("Unknown ConditionalStyleType name.");
	}
	
	public static int[] getValues()
	{
		// Returns a new array on each call. It is in numeric order, so getValues()[i] == i for 0
		// to length - 1, and ConditionalStyleCollection.get and toStyleIndex depend on this.
		// length must stay equal to the number of entries.
		return new int[] { FIRST_ROW, FIRST_COLUMN, LAST_ROW, LAST_COLUMN, 
	        					ODD_ROW_BANDING, ODD_COLUMN_BANDING, EVEN_ROW_BANDING, EVEN_COLUMN_BANDING, 
	        					TOP_LEFT_CELL, TOP_RIGHT_CELL, BOTTOM_LEFT_CELL, BOTTOM_RIGHT_CELL };
	}
}
