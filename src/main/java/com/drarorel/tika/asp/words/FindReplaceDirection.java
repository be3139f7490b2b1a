/*
 * Defines the find-and-replace direction codes as int constants, with conversions between codes
 * and their names.
 */
package com.drarorel.tika.asp.words;

public final class FindReplaceDirection {
	public static final int FORWARD = 0;
	public static final int BACKWARD = 1;
	/**
	 * Number of defined directions, matching the array from getValues.
	 */
	public static final int length = 2;

	private FindReplaceDirection() {
	}

	public static String getName(int findReplaceDirection) {
		switch (findReplaceDirection) {
		case 0:
			return "FORWARD";
		case 1:
			return "BACKWARD";
		default:
			// Unknown codes return this message instead of throwing, unlike fromName.
			return "Unknown FindReplaceDirection value.";
		}
	}

	public static String toString(int findReplaceDirection) {
		switch (findReplaceDirection) {
		case 0:
			return "Forward";
		case 1:
			return "Backward";
		default:
			return "Unknown FindReplaceDirection value.";
		}
	}

	public static int fromName(String findReplaceDirectionName) {
		// Matching is exact and case-sensitive; null or any other text throws.
		if ("FORWARD".equals(findReplaceDirectionName)) {
			return 0;
		} else if ("BACKWARD".equals(findReplaceDirectionName)) {
			return 1;
		} else {
			throw new IllegalArgumentException(
					"Unknown FindReplaceDirection name.");
		}
	}

	public static int[] getValues() {
		return (new int[] { 0, 1 });
	}
}
