/*
 * Defines int constants for the mail merge error-check modes, with lookups between values and
 * names. getName and toString map a value to an upper-case or display label, fromName maps an
 * upper-case name back to its value, and getValues lists the constants.
 */
package com.drarorel.tika.asp.words;

public final class MailMergeCheckErrors {
	private MailMergeCheckErrors() {
	}

	public static final int SIMULATE = 0x0001;
	public static final int PAUSE_ON_ERROR = 0x0002;
	public static final int COLLECT_ERRORS = 0x0003;
	/**
	 * DEFAULT has the same value, 2, as PAUSE_ON_ERROR, so a lookup of either returns the same
	 * label.
	 */
	public static final int DEFAULT = 0x0002;
	public static final int length = 4;

	public static String getName(int mailMergeCheckErrors) {
		switch (mailMergeCheckErrors) {
			case SIMULATE:
				return "SIMULATE";
			case PAUSE_ON_ERROR:
				// One case covers both names because DEFAULT equals PAUSE_ON_ERROR.
				return "PAUSE_ON_ERROR | DEFAULT";
			case COLLECT_ERRORS:
				return "COLLECT_ERRORS";
			default:
				return "Unknown MailMergeCheckErrors value.";
		}
	}

	public static String toString(int mailMergeCheckErrors) {
		switch (mailMergeCheckErrors) {
			case SIMULATE:
				return "Simulate";
			case PAUSE_ON_ERROR:
				return "PauseOnError | Default";
			case COLLECT_ERRORS:
				return "CollectErrors";
			default:
				return "Unknown MailMergeCheckErrors value.";
		}
	}

	/**
	 * Matching is exact and case-sensitive: "DEFAULT" and "PAUSE_ON_ERROR" both return 2, and any
	 * other string, null included, throws.
	 */
	public static int fromName(String mailMergeCheckErrorsName) {
		if ("SIMULATE".equals(mailMergeCheckErrorsName)) {
			return SIMULATE;
		}
		if ("PAUSE_ON_ERROR".equals(mailMergeCheckErrorsName)) {
			return PAUSE_ON_ERROR;
		}
		if ("COLLECT_ERRORS".equals(mailMergeCheckErrorsName)) {
			return COLLECT_ERRORS;
		}
		if ("DEFAULT".equals(mailMergeCheckErrorsName)) {
			return DEFAULT;
		}
		throw new IllegalArgumentException("Unknown MailMergeCheckErrors name.");
	}

	public static int[] getValues() {
		// DEFAULT repeats PAUSE_ON_ERROR, so the four entries hold three distinct values.
		return new int[] {SIMULATE, PAUSE_ON_ERROR, COLLECT_ERRORS, DEFAULT};
	}
}
