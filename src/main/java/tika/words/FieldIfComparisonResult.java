package tika.words;

/**
 * Represents the calculation result of conditions of an IF or nested IF field.
 */
public final class FieldIfComparisonResult {
    /**
     * Not instantiable. The int constants below stand in for an enum.
     */
    private FieldIfComparisonResult() {
    }

    /**
     * Returns the string name of the specified FieldIfComparisonResult value.
     * @param fieldIfComparisonResult The FieldIfComparisonResult value.
     * @return The FieldIfComparisonResult name.
     */
    public static String getName(int fieldIfComparisonResult) {
        // getName returns upper-case names, the only forms fromName accepts. An unknown value
        // returns a message instead of throwing.
        switch (fieldIfComparisonResult) {
            case FieldIfComparisonResult.ERROR:
                return "ERROR";
            case FieldIfComparisonResult.TRUE:
                return "TRUE";
            case FieldIfComparisonResult.FALSE:
                return "FALSE";
            default:
                return "Unknown FieldIfComparisonResult value.";
        }
    }

    /**
     * Returns the string name of the specified FieldIfComparisonResult value.
     * @param fieldIfComparisonResult The FieldIfComparisonResult value.
     * @return Equivalent string name.
     */
    public static String toString(int fieldIfComparisonResult) {
        // These mixed-case names are not accepted by fromName.
        switch (fieldIfComparisonResult) {
            case FieldIfComparisonResult.ERROR:
            	return "Error";
            case FieldIfComparisonResult.TRUE:
	            return "True";
            case FieldIfComparisonResult.FALSE:
            	return "False";
            default:
                return "Unknown FieldIfComparisonResult value.";
        }
    }

    /**
     * Parses a name string and returns the specified enum value.
     * @param fieldIfComparisonResultName The FieldIfComparisonResult name string.
     * @return The FieldIfComparisonResult value.
     */
    public static int fromName(String fieldIfComparisonResultName) {
        // The match is case-sensitive, and null falls through to the exception.
        if ("ERROR".equals(fieldIfComparisonResultName)) {
            return FieldIfComparisonResult.ERROR;
        }
        if ("TRUE".equals(fieldIfComparisonResultName)) {
            return FieldIfComparisonResult.TRUE;
        }
        if ("FALSE".equals(fieldIfComparisonResultName)) {
            return FieldIfComparisonResult.FALSE;
        }
        throw new IllegalArgumentException("Unknown FieldIfComparisonResult name.");
    }

    /**
     * All values of the enum.
     */
    public static int[] getValues() {
        // A new array is returned on each call, so callers may modify it.
        return new int[] {
            ERROR,
            TRUE,
            FALSE
        };
    }

    /**
     * The comparison could not be evaluated.
     */
    public static final int ERROR = 0;

    /**
     * The result of the comparison is true.
     */
    public static final int TRUE = 1;

    /**
     * The result of the comparison is false.
     */
    public static final int FALSE = 2;

    /**
     * The number of items in the FieldIfComparisonResult enum.
     */
    public static final int length = 3;
}
