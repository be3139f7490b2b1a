package tika.words;

/**
 * Chart Axis
 */
public final class ChartAxisType
{
	/**
	 * Category axis.
	 */
	public static final int CATEGORY = 0;
	/**
	 * Series axis.
	 */
	public static final int SERIES = 1;
	/**
	 * Value axis.
	 */
	public static final int VALUE = 2;
	/**
	 * Number of elements in enumeration.
	 */
	public static final int length = 3;

	/**
	 * Holds only constants and static helpers, so it is never instantiated.
	 */
	private ChartAxisType()
	{
	}


    /**
     * Get a ChartAxisType name as a String
     *
     * @param chartAxisType the integer value of the ChartAxisType
     * @return the ChartAxisType name as a String
     */
    public static String getName(int chartAxisType) {
        switch(chartAxisType) {
            case CATEGORY:
                return "CATEGORY";
            case SERIES:
                return "SERIES";
            case VALUE:
                return "VALUE";
            default:
                // Unknown values give a message string instead of throwing, unlike fromName.
                return "Unknown ChartAxisType value.";
        }

    }

    /**
     * Get a ChartAxisType description as a String
     *
     * @param chartAxisType the integer value of the ChartAxisType
     * @return the ChartAxisType description as a String
     */
    public static String toString(int chartAxisType) {
        switch(chartAxisType) {
            case CATEGORY:
                return "Category";
            case SERIES:
                return "Series";
            case VALUE:
                return "Value";
            default:
                return "Unknown ChartAxisType value.";
        }

    }

    /**
     * Get the ChartAxisType value from a name as a String
     *
     * @param chartAxisTypeName the name of the ChartAxisType
     * @return the ChartAxisType value that matches the name
     */
    public static int fromName(String chartAxisTypeName) {
        // Matching is exact and case-sensitive; null or any other text falls through to the
        // exception.
        if("CATEGORY".equals(chartAxisTypeName)) {
            return CATEGORY;
        }
        else if("SERIES".equals(chartAxisTypeName)) {
            return SERIES;
        }
        else if("VALUE".equals(chartAxisTypeName)) {
            return VALUE;
        }
        else {
             throw new IllegalArgumentException("Unknown ChartAxisType name.");
        }
    }

    /**
     * Return all values inside an integer array
     *
     * @return all values of this enum type
     */
    public static int[] getValues() {
        // Listed in numeric order, so the array's index equals the value and its size equals
        // length.
        return new int[] { CATEGORY, SERIES, VALUE };
    }
}
