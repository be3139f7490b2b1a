package tika.words;

public final class NodeChangingAction {

	public static final int INSERT = 0;
	public static final int REMOVE = 1;

	/**
	 * Matches the number of entries returned by getValues.
	 */
	public static final int length = 2;

	private NodeChangingAction()
	{
	}

	/**
	* Returns the name of a specified value in the NodeChangingAction enumeration.
	* 
	* @param nodeChangingAction The value in the enumeration to return the name of.
	* @return The name string.
	*/
	public static String getName(int nodeChangingAction) {
		// These upper-case names are the ones fromName accepts. The text from toString is not
		// accepted.
		switch (nodeChangingAction) {
			case INSERT:
				return "INSERT";

			case REMOVE:
				return "REMOVE";

			default:
				return "Unknown NodeChangingAction value.";
		}
	}

	/**
	* Returns the text equivalent of the value in the NodeChangingAction enumeration.
	* 
	* @param nodeChangingAction The value in the enumeration to convert to text.
	* @return The text string.
	*/
	public static String toString(int nodeChangingAction) {
		switch (nodeChangingAction) {
			case INSERT:
				return "Insert";

			case REMOVE:
				return "Remove";

			default:
				return "Unknown NodeChangingAction value.";
		}
	}

	/**
	* Returns the value in the NodeChangingAction enumeration by its name.
	*/
	public static int fromName(String nodeChangingActionName) {
		// Matching is exact and case-sensitive. A null name also ends in the
		// IllegalArgumentException.
		if ("INSERT".equals(nodeChangingActionName)) {
			return INSERT;
		}

		if ("REMOVE".equals(nodeChangingActionName)) {
			return REMOVE;
		}

		throw new IllegalArgumentException("Unknown NodeChangingAction name.");
	}

	/**
	* Returns all values of the NodeChangingAction enumeration
	*/
	public static int[] getValues() {
		return new int[] { INSERT, REMOVE };
	}
}
