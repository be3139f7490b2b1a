package com.drarorel.tika.asp.words;

/**
 Specifies whether to show revisions and comments as markup within the document.
 */
public final class RevisionsView {

	/**
	 Formatting, comments etc. are shown as if in original document, i.e. inserted text is hidden, deleted text is shown, deleted formatting is shown, etc.
	 */
	public final static int ORIGINAL = 0;
	/**
	 Formatting, comments etc. are shown under assumption that document is final, i.e. inserted text is shown, deleted text is hidden, deleted formatting is hidden, etc.
	 */
	public final static int FINAL = 1;

	private RevisionsView() {
	}

	/**
	 * An unknown value returns a message string rather than throwing.
	 */
	public static String getName(int revisionsView) {
		switch (revisionsView) {
			case RevisionsView.ORIGINAL:
				return "ORIGINAL";
			case RevisionsView.FINAL:
				return "FINAL";
			default:
				return "Unknown RevisionsView value.";
		}
	}

	public static String toString(int revisionsView) {
		switch (revisionsView) {
			case RevisionsView.ORIGINAL:
				return "Original";
			case RevisionsView.FINAL:
				return "Final";
			default:
				return "Unknown RevisionsView value.";
		}
	}

	/**
	 * Inverse of getName only. The check is case-sensitive, so "Final" (the toString form) or null
	 * throws IllegalArgumentException.
	 */
	public static int fromName(String revisionsViewName) {
		if ("ORIGINAL".equals(revisionsViewName)) return RevisionsView.ORIGINAL;
		if ("FINAL".equals(revisionsViewName)) return RevisionsView.FINAL;

		throw new IllegalArgumentException("Unknown RevisionsView name.");
	}

	/**
	 Get an array of constant values from this enum.
	 */
	public static int[] getValues() {
		return new int[] {ORIGINAL, FINAL};
	}

	/**
	 * Must stay equal to getValues().length.
	 */
	public static final int length = 2;
}
