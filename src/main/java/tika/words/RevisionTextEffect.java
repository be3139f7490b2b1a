package tika.words;

/**
 *  Specifies the font formatting for displayed changes.
 * 
 */
public final class RevisionTextEffect {
	/**
	 * Values run 0 to 8 without gaps, so length (9) is one past the largest. RevisionOptions
	 * checks 7 and 8 by number, so renumbering breaks those checks.
	 */
	public static final int NONE = 0;

	public static final int COLOR = 1;
	public static final int BOLD = 2;
	public static final int ITALIC = 3;
	public static final int UNDERLINE = 4;
	public static final int DOUBLE_UNDERLINE = 5;
	public static final int STRIKE_THROUGH = 6;
	public static final int DOUBLE_STRIKE_THROUGH = 7;
	public static final int HIDDEN = 8;

	/**
	 * Number of elements in this enumeration.
	 */
	public static final int length = 9;

	private RevisionTextEffect() {
	}

	/**
	 * Gets the name of a RevisionTextEffect.
	 * 
	 * @param value
	 *            Value of a RevisionTextEffect.
	 * @return Name of a RevisionTextEffect.
	 */
	public static String getName(int value) {
		// Returns the upper-case name, the only form fromName accepts. An unknown value yields a
		// message string instead of an exception.
		switch (value) {
		/** No extra formatting is applied. */
		case NONE:
			return "NONE";
			/** Text is colored. */
		case COLOR:
			return "COLOR";
			/** Text is bold. */
		case BOLD:
			return "BOLD";
			/** Text is italicized. */
		case ITALIC:
			return "ITALIC";
			/** Text is underlined. */
		case UNDERLINE:
			return "UNDERLINE";
			/** Text is double underlined. */
		case DOUBLE_UNDERLINE:
			return "DOUBLE_UNDERLINE";
			/** Text has single strikethrough. */
		case STRIKE_THROUGH:
			return "STRIKE_THROUGH";
			/** Text has double strikethrough. */
		case DOUBLE_STRIKE_THROUGH:
			return "DOUBLE_STRIKE_THROUGH";
			/** Text is hidden. */
		case HIDDEN:
			return "HIDDEN";
		default:
			return "Unknown RevisionTextEffect value.";
		}
	}

	/**
	 * Returns text representation of a RevisionTextEffect.
	 * 
	 * @param value
	 *            Value of a RevisionTextEffect.
	 * @return String representation of a RevisionTextEffect.
	 */
	public static String toString(int value) {
		// This is display text that fromName does not accept. Unknown values give the same message
		// as getName.
		switch (value) {
		/** No extra formatting is applied. */
		case NONE:
			return "None";
			/** Text is colored. */
		case COLOR:
			return "Color";
			/** Text is bold. */
		case BOLD:
			return "Bold";
			/** Text is italicized. */
		case ITALIC:
			return "Italic";
			/** Text is underlined. */
		case UNDERLINE:
			return "Underline";
			/** Text is double underlined. */
		case DOUBLE_UNDERLINE:
			return "DoubleUnderline";
			/** Text has single strikethrough. */
		case STRIKE_THROUGH:
			return "StrikeThrough";
			/** Text has double strikethrough. */
		case DOUBLE_STRIKE_THROUGH:
			return "DoubleStrikeThrough";
			/** Text is hidden. */
		case HIDDEN:
			return "Hidden";
		default:
			return "Unknown RevisionTextEffect value.";
		}
	}

	/**
	 * Converts a string retrieved by RevisionTextEffect.getName(RevisionTextEffect) method
	 * to appropriate RevisionTextEffect value.
	 * 
	 * @param name
	 *            A name of RevisionTextEffect.
	 * @return RevisionTextEffect value.
	 */
	public static int fromName(String name) {
		// Matching is exact and case-sensitive. Null or any other text throws
		// IllegalArgumentException.
		if ("NONE".equals(name))
			/** No extra formatting is applied. */
			return NONE;
		if ("COLOR".equals(name))
			/** Text is colored. */
			return COLOR;
		if ("BOLD".equals(name))
			/** Text is bold. */
			return BOLD;
		if ("ITALIC".equals(name))
			/** Text is italicized. */
			return ITALIC;
		if ("UNDERLINE".equals(name))
			/** Text is underlined. */
			return UNDERLINE;
		if ("DOUBLE_UNDERLINE".equals(name))
			/** Text is double underlined. */
			return DOUBLE_UNDERLINE;
		if ("STRIKE_THROUGH".equals(name))
			/** Text has single strikethrough. */
			return STRIKE_THROUGH;
		if ("DOUBLE_STRIKE_THROUGH".equals(name))
			/** Text has double strikethrough. */
			return DOUBLE_STRIKE_THROUGH;
		if ("HIDDEN".equals(name))
			/** Text is hidden. */
			return HIDDEN;

		throw new IllegalArgumentException("Unknown RevisionTextEffect name.");
	}

	/**
	 * Retrieve possible distinct values of RevisionTextEffect type.
	 * 
	 * @return RevisionTextEffect values.
	 */
	public static int[] getValues() {
		// A new array in ascending order is returned on each call, so callers may change it
		// freely.
		return new int[] {
				/** No extra formatting is applied. */
				NONE,
				/** Text is colored. */
				COLOR,
				/** Text is bold. */
				BOLD,
				/** Text is italicized. */
				ITALIC,
				/** Text is underlined. */
				UNDERLINE,
				/** Text is double underlined. */
				DOUBLE_UNDERLINE,
				/** Text has single strikethrough. */
				STRIKE_THROUGH,
				/** Text has double strikethrough. */
				DOUBLE_STRIKE_THROUGH,
				/** Text is hidden. */
				HIDDEN,

		};
	}

}
