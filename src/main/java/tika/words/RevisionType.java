package tika.words;

/**
 *  Specifies the type of a revision.
 * 
 */
public final class RevisionType {
	/** Text was inserted. */
	public static final int INSERTION = 0;
	/** Text was deleted. */
	public static final int DELETION = 1;
	/** Formatting was changed. */
	public static final int FORMAT_CHANGE = 2;
	/** Style definition was changed. */
	public static final int STYLE_DEFINITION_CHANGE = 3;
	/** Text was moved. */
	public static final int MOVING = 4;

	/**
	 * Number of elements in this enumeration.
	 */
	public static final int length = 5;

	/**
	 * Values run 0 to 4, with length 5. RevisionGroupCollection treats 1 as deletion and any other
	 * value as insertion when finding runs.
	 */
	private RevisionType() {
	}

	/**
	 * Gets the name of a RevisionType.
	 * 
	 * @param value
	 *            Value of a RevisionType.
	 * @return Name of a RevisionType.
	 */
	public static String getName(int value) {
		// Only this upper-case form round-trips through fromName. Unknown values give a message
		// string rather than an exception.
		switch (value) {
		/** Text was inserted. */
		case INSERTION:
			return "INSERTION";
			/** Text was deleted. */
		case DELETION:
			return "DELETION";
			/** Formatting was changed. */
		case FORMAT_CHANGE:
			return "FORMAT_CHANGE";
			/** Style definition was changed. */
		case STYLE_DEFINITION_CHANGE:
			return "STYLE_DEFINITION_CHANGE";
			/** Text was moved. */
		case MOVING:
			return "MOVING";
		default:
			return "Unknown RevisionType value.";
		}
	}

	/**
	 * Returns text representation of a RevisionType.
	 * 
	 * @param value
	 *            Value of a RevisionType.
	 * @return String representation of a RevisionType.
	 */
	public static String toString(int value) {
		// Display text that fromName rejects.
		switch (value) {
		/** Text was inserted. */
		case INSERTION:
			return "Insertion";
			/** Text was deleted. */
		case DELETION:
			return "Deletion";
			/** Formatting was changed. */
		case FORMAT_CHANGE:
			return "FormatChange";
			/** Style definition was changed. */
		case STYLE_DEFINITION_CHANGE:
			return "StyleDefinitionChange";
			/** Text was moved. */
		case MOVING:
			return "Moving";
		default:
			return "Unknown RevisionType value.";
		}
	}

	/**
	 * Converts a string retrieved by RevisionType.getName(RevisionType) method
	 * to appropriate RevisionType value.
	 * 
	 * @param name
	 *            A name of RevisionType.
	 * @return RevisionType value.
	 */
	public static int fromName(String name) {
		// Exact, case-sensitive match. Null or unknown names throw IllegalArgumentException.
		if ("INSERTION".equals(name))
			/** Text was inserted. */
			return INSERTION;
		if ("DELETION".equals(name))
			/** Text was deleted. */
			return DELETION;
		if ("FORMAT_CHANGE".equals(name))
			/** Formatting was changed. */
			return FORMAT_CHANGE;
		if ("STYLE_DEFINITION_CHANGE".equals(name))
			/** Style definition was changed. */
			return STYLE_DEFINITION_CHANGE;
		if ("MOVING".equals(name))
			/** Text was moved. */
			return MOVING;

		throw new IllegalArgumentException("Unknown RevisionType name.");
	}

	/**
	 * Retrieve possible distinct values of RevisionType type.
	 * 
	 * @return RevisionType values.
	 */
	public static int[] getValues() {
		// A fresh array in ascending order on every call.
		return new int[] {
				/** Text was inserted. */
				INSERTION,
				/** Text was deleted. */
				DELETION,
				/** Formatting was changed. */
				FORMAT_CHANGE,
				/** Style definition was changed. */
				STYLE_DEFINITION_CHANGE,
				/** Text was moved. */
				MOVING,

		};
	}
}
