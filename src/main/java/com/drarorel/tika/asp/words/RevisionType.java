/*
 * Defines the kinds of revision as plain int constants numbered 0 to 4, with static helpers that
 * map each value to a name and back. getName and fromName are inverses over these five values,
 * while toString gives a display form.
 */
package com.drarorel.tika.asp.words;

/**
 Represents a type of revision.
 */
public final class RevisionType {

	/**
	 Text was inserted.
	 */
	public final static int INSERTION = 0;
	/**
	 Text was deleted.
	 */
	public final static int DELETION = 1;
	/**
	 Text formatting was changed.
	 */
	public final static int FORMAT_CHANGE = 2;
	/**
	 Style definition was changed.
	 */
	public final static int STYLE_DEFINITION_CHANGE = 3;
	/**
	 Text was moved.
	 */
	public final static int MOVING = 4;

	/**
	 * The private constructor blocks instantiation, so the class is used only through its static
	 * members.
	 */
	private RevisionType() {
	}

	/**
	 * Returns the upper-case constant name, the same form fromName accepts: getName(2) gives
	 * "FORMAT_CHANGE", and fromName("FORMAT_CHANGE") gives 2.
	 */
	public static String getName(int revisionType) {
		switch (revisionType) {
			case RevisionType.INSERTION:
				return "INSERTION";
			case RevisionType.DELETION:
				return "DELETION";
			case RevisionType.FORMAT_CHANGE:
				return "FORMAT_CHANGE";
			case RevisionType.STYLE_DEFINITION_CHANGE:
				return "STYLE_DEFINITION_CHANGE";
			case RevisionType.MOVING:
				return "MOVING";
			default:
				// Values outside 0 to 4 return a message string instead of throwing.
				return "Unknown RevisionType value.";
		}
	}

	/**
	 * These mixed-case names are not accepted by fromName, so fromName("Insertion") throws.
	 */
	public static String toString(int revisionType) {
		switch (revisionType) {
			case RevisionType.INSERTION:
				return "Insertion";
			case RevisionType.DELETION:
				return "Deletion";
			case RevisionType.FORMAT_CHANGE:
				return "FormatChange";
			case RevisionType.STYLE_DEFINITION_CHANGE:
				return "StyleDefinitionChange";
			case RevisionType.MOVING:
				return "Moving";
			default:
				return "Unknown RevisionType value.";
		}
	}

	/**
	 * Matching is exact and case-sensitive, and a null name safely reaches the exception.
	 */
	public static int fromName(String revisionTypeName) {
		if ("INSERTION".equals(revisionTypeName)) return RevisionType.INSERTION;
		if ("DELETION".equals(revisionTypeName)) return RevisionType.DELETION;
		if ("FORMAT_CHANGE".equals(revisionTypeName)) return RevisionType.FORMAT_CHANGE;
		if ("STYLE_DEFINITION_CHANGE".equals(revisionTypeName)) return RevisionType.STYLE_DEFINITION_CHANGE;
		if ("MOVING".equals(revisionTypeName)) return RevisionType.MOVING;

		throw new IllegalArgumentException("Unknown RevisionType name.");
	}

	/**
	 Get an array of constant values from this enum.
	 */
	public static int[] getValues() {
		// Builds a new array on each call, so callers can change it freely.
		return new int[] {INSERTION, DELETION, FORMAT_CHANGE, STYLE_DEFINITION_CHANGE, MOVING};
	}

	/**
	 * Must equal the number of values in getValues whenever a type is added.
	 */
	public static final int length = 5;
}
