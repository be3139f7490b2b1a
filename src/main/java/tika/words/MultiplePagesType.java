package tika.words;

/**
 * Holds the multiple-pages values as int constants. DEFAULT shares the value 0 with NORMAL, so the
 * two cannot be told apart once stored.
 */
public final class MultiplePagesType {

	public static final int NORMAL = 0;
	public static final int MIRROR_MARGINS = 1;
	public static final int TWO_PAGES_PER_SHEET = 2;
	public static final int BOOK_FOLD_PRINTING = 3;
	public static final int BOOK_FOLD_PRINTING_REVERSE = 4;
	/**
	* Same as Normal type.
	*/
	public static final int DEFAULT = 0;

	/**
	 * Six counts DEFAULT and NORMAL separately, the same as the array from getValues, so it is one
	 * more than the number of distinct values.
	 */
	public static final int length = 6;

	private MultiplePagesType()
	{
	}

	/**
	* Returns the name of a specified value in the MultiplePagesType enumeration.
	* 
	* @param multiplePagesType The value in the enumeration to return the name of.
	* @return The name string.
	*/
	public static String getName(int multiplePagesType) {
		// NORMAL and DEFAULT are both 0 and can only have one case label, so value 0 reports the
		// combined name.
		switch (multiplePagesType) {
			case NORMAL:
				return "NORMAL | DEFAULT";

			case MIRROR_MARGINS:
				return "MIRROR_MARGINS";

			case TWO_PAGES_PER_SHEET:
				return "TWO_PAGES_PER_SHEET";

			case BOOK_FOLD_PRINTING:
				return "BOOK_FOLD_PRINTING";

			case BOOK_FOLD_PRINTING_REVERSE:
				return "BOOK_FOLD_PRINTING_REVERSE";

			default:
				return "Unknown MultiplePagesType value.";
		}
	}

	/**
	* Returns the text equivalent of the value in the MultiplePagesType enumeration.
	* 
	* @param multiplePagesType The value in the enumeration to convert to text.
	* @return The text string.
	*/
	public static String toString(int multiplePagesType) {
		switch (multiplePagesType) {
			case NORMAL:
				return "Normal | Default";

			case MIRROR_MARGINS:
				return "MirrorMargins";

			case TWO_PAGES_PER_SHEET:
				return "TwoPagesPerSheet";

			case BOOK_FOLD_PRINTING:
				return "BookFoldPrinting";

			case BOOK_FOLD_PRINTING_REVERSE:
				return "BookFoldPrintingReverse";

			default:
				return "Unknown MultiplePagesType value.";
		}
	}

	/**
	* Returns the value in the MultiplePagesType enumeration by its name.
	*/
	public static int fromName(String multiplePagesTypeName) {
		// Matching is exact and case-sensitive. A null name matches nothing and ends in the
		// IllegalArgumentException. The combined "NORMAL | DEFAULT" from getName is not accepted.
		if ("NORMAL".equals(multiplePagesTypeName)) {
			return NORMAL;
		}

		if ("MIRROR_MARGINS".equals(multiplePagesTypeName)) {
			return MIRROR_MARGINS;
		}

		if ("TWO_PAGES_PER_SHEET".equals(multiplePagesTypeName)) {
			return TWO_PAGES_PER_SHEET;
		}

		if ("BOOK_FOLD_PRINTING".equals(multiplePagesTypeName)) {
			return BOOK_FOLD_PRINTING;
		}

		if ("BOOK_FOLD_PRINTING_REVERSE".equals(multiplePagesTypeName)) {
			return BOOK_FOLD_PRINTING_REVERSE;
		}
		if("DEFAULT".equals(multiplePagesTypeName))
			return DEFAULT;
		throw new IllegalArgumentException("Unknown MultiplePagesType name.");
	}

	/**
	* Returns all values of the MultiplePagesType enumeration
	*/
	public static int[] getValues() {
		// The value 0 appears twice, once as NORMAL and once as DEFAULT.
		return new int[] { NORMAL, MIRROR_MARGINS, TWO_PAGES_PER_SHEET, BOOK_FOLD_PRINTING, BOOK_FOLD_PRINTING_REVERSE, DEFAULT };
	}
}
