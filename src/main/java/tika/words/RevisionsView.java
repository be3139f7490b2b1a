package tika.words;

/**
 *  Specifies how revisions are shown in modified documents.
 * 
 */
public final class RevisionsView {
	/** The original version of the document. */
	public static final int ORIGINAL = 0;
	/** The final version of the document. */
	public static final int FINAL = 1;

	/**
	 * Number of elements in this enumeration.
	 */
	public static final int length = 2;

	/**
	 * Only the values 0 and 1 exist, with length 2.
	 */
	private RevisionsView() {
	}

	/**
	 * Gets the name of a RevisionsView.
	 * 
	 * @param value
	 *            Value of a RevisionsView.
	 * @return Name of a RevisionsView.
	 */
	public static String getName(int value) {
		// Only this upper-case form round-trips through fromName. Unknown values give a message
		// string instead of throwing.
		switch (value) {
		/** The original version of the document. */
		case ORIGINAL:
			return "ORIGINAL";
			/** The final version of the document. */
		case FINAL:
			return "FINAL";
		default:
			return "Unknown RevisionsView value.";
		}
	}

	/**
	 * Returns text representation of a RevisionsView.
	 * 
	 * @param value
	 *            Value of a RevisionsView.
	 * @return String representation of a RevisionsView.
	 */
	public static String toString(int value) {
		// Display text that fromName rejects.
		switch (value) {
		/** The original version of the document. */
		case ORIGINAL:
			return "Original";
			/** The final version of the document. */
		case FINAL:
			return "Final";
		default:
			return "Unknown RevisionsView value.";
		}
	}

	/**
	 * Converts a string retrieved by RevisionsView.getName(RevisionsView) method
	 * to appropriate RevisionsView value.
	 * 
	 * @param name
	 *            A name of RevisionsView.
	 * @return RevisionsView value.
	 */
	public static int fromName(String name) {
		// Case-sensitive. Null or other names throw IllegalArgumentException.
		if ("ORIGINAL".equals(name))
			/** The original version of the document. */
			return ORIGINAL;
		if ("FINAL".equals(name))
			/** The final version of the document. */
			return FINAL;

		throw new IllegalArgumentException("Unknown RevisionsView name.");
	}

	/**
	 * Retrieve possible distinct values of RevisionsView type.
	 * 
	 * @return RevisionsView values.
	 */
	public static int[] getValues() {
		// A new array on every call.
		return new int[] {
				/** The original version of the document. */
				ORIGINAL,
				/** The final version of the document. */
				FINAL,

		};
	}
}
