package tika.words;

/**
 * A TrueType font family names.
 */
public final class FontFamily
{
	/**
	 * Automatic settings by word processing application.
	 * Value is 0.
	 */
	public final static int AUTO = 0;

	/**
	 * Variable width, serif font representative of a more
	 * formal text style for a font.
	 * Value is 1.
	 */
	public final static int ROMAN = 1;

	/**
	 * Variable width, sans-serif font representative of a more
	 * plain text style for a font.
	 * Value is 2.
	 */
	public final static int SWISS = 2;

	/**
	 * Fixed width, serif or sans-serif font in the Roman style.
	 * Value is 3.
	 */
	public final static int MODERN = 3;

	/**
	 * Specifies cursive script (fonts that look like handwritten letters) font family.
	 * Value is 4.
	 */
	public final static int SCRIPT = 4;

	/**
	 * Specifies decorative script font family.
	 * Value is 5.
	 */
	public final static int DECORATIVE = 5;

	/**
	 * Returns the name of the constant.
	 * 
	 * @param fontFamily A value from the {@link FontFamily} class.
	 * @return String that represents the enum name.
	 */
	public static String getName(int fontFamily) {
		switch(fontFamily) {
		case DECORATIVE:
			return "DECORATIVE";
		case MODERN:
			return "MODERN";
		case ROMAN:
			return "ROMAN";
		case SCRIPT:
			return "SCRIPT";
		case SWISS:
			return "SWISS";
		case AUTO:
			return "AUTO";
		default:
			// Unknown values return this message text instead of throwing, unlike fromName.
			return "Unknown FontFamily value.";
		}

	}

	/**
	 * Returns the string representation of the constant.
	 * 
	 * @param fontFamily A value from the {@link FontFamily} class.
	 * @return String that represents the enum.
	 */
	public static String toString(int fontFamily) {
		switch(fontFamily) {
		case DECORATIVE:
			return "Decorative";
		case MODERN:
			return "Modern";
		case ROMAN:
			return "Roman";
		case SCRIPT:
			return "Script";
		case SWISS:
			return "Swiss";
		case AUTO:
			return "Auto";
		default:
			return "Unknown FontFamily value.";
		}

	}

	/**
	 * Converts string to FontFamily value.
	 * 
	 * @param fontFamilyName String that represents font family name.
	 * @return Enum value that represents the name.
	 */
	public static int fromName(String fontFamilyName) {
		// Matching is case-sensitive and takes only the upper-case names from getName. The
		// mixed-case forms from toString, such as "Roman", and null both throw
		// IllegalArgumentException.
		if("AUTO".equals(fontFamilyName)) {
			return AUTO;
		} else if("ROMAN".equals(fontFamilyName)) {
			return ROMAN;
		} else if("SWISS".equals(fontFamilyName)) {
			return SWISS;
		} else if("MODERN".equals(fontFamilyName)) {
			return MODERN;
		} else if("SCRIPT".equals(fontFamilyName)) {
			return SCRIPT;
		} else if("DECORATIVE".equals(fontFamilyName)) {
			return DECORATIVE;
		} else {
			throw new IllegalArgumentException("Unknown FontFamily name.");
		}
	}

	/***
	 * Get array of values of this enumeration.
	 * 
	 * @return Array of values.
	 */
	public static int[] getValues() {
		// This array must list every constant above and stay in step with length.
		return new int[] {0, 1, 2, 3, 4, 5};
	}

	/** Number of declared constants.
	 * Value is 6.
	 */
	public final static int length = 6;

	/** Inhibits default instance creation.
	 */
	private FontFamily() {
	}
}
