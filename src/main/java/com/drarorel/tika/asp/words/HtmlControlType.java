package com.drarorel.tika.asp.words;

/**
 * Specifies what type of controls to output special HTML controls.
 */
public final class HtmlControlType {
	/**
	 * Output as legacy FORM field.
	 */
	public static final int FORM_FIELD = 0;
	/**
	 * Output as Structured Document Tag (SDT).
	 */
	public static final int STRUCTURED_DOCUMENT_TAG = 1;

	/**
	 * Values 0 and 1. FORM_FIELD is 0, so a zero-initialised setting means form-field output.
	 */
	public static final int length = 2;

	/**
	 * An internal constructor to prevent any instances.
	 */
	private HtmlControlType() {
	}

	/**
	 * Returns the name of a field of this class with a given value.
	 * 
	 * @param htmlControlType The value of the field.
	 * @return The name of a field with a value of htmlControlType.
	 */
	public static String getName(int htmlControlType) {
		// An unknown value returns a message string, not an exception.
		switch (htmlControlType) {
			case FORM_FIELD:
				return "FORM_FIELD";

			case STRUCTURED_DOCUMENT_TAG:
				return "STRUCTURED_DOCUMENT_TAG";

			default:
				return "Unknown HtmlControlType value.";
		}
	}

	/**
	 * Returns the name of an instance represented by the given value, in
	 * camel case with underscores removed.
	 * 
	 * @param htmlControlType The value of the instance.
	 * @return The name of an instance represented by the given value in camel
	 *         case with underscores removed.
	 * @see #getName(int)
	 */
	public static String toString(int htmlControlType) {
		switch (htmlControlType) {
			case FORM_FIELD:
				return "FormField";

			case STRUCTURED_DOCUMENT_TAG:
				return "StructuredDocumentTag";

			default:
				return "Unknown HtmlControlType value.";
		}
	}

	/**
	 * Returns the value of a field of this class with a given name.
	 * 
	 * @param htmlControlTypeName The name of the field. If the name does not
	 *            exist, an exception is thrown
	 * @return The value of a field with a name of htmlControlTypeName.
	 */
	public static int fromName(String htmlControlTypeName) {
		// Case-sensitive. "FormField" from toString and null both throw IllegalArgumentException.
		if ("FORM_FIELD".equals(htmlControlTypeName))
			return FORM_FIELD;

		if ("STRUCTURED_DOCUMENT_TAG".equals(htmlControlTypeName))
			return STRUCTURED_DOCUMENT_TAG;

		throw new IllegalArgumentException("Unknown HtmlControlType name.");
	}

	/**
	 * Returns all possible values for HtmlControlType.
	 * @return The values array for HtmlControlType.
	 */
	public static int[] getValues() {
		// A new array on each call.
		return new int[] { FORM_FIELD, STRUCTURED_DOCUMENT_TAG };
	}
}
