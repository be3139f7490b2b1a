package com.drarorel.tika.asp.words;

/**
 * Specifies the type of a header or footer.
 * 
 * @see HeaderFooter
 * @see Section
 * @see Story
 */
public final class HeaderFooterType {
	/**
	 * Header area, even page.
	 */
	public static final int HEADER_EVEN = 0;

	/**
	 * Header area, primary.
	 */
	public static final int HEADER_PRIMARY = 1;

	/**
	 * Footer area, even page.
	 */
	public static final int FOOTER_EVEN = 2;

	/**
	 * Footer area, primary.
	 */
	public static final int FOOTER_PRIMARY = 3;

	/**
	 * Header area, first page.
	 */
	public static final int HEADER_FIRST = 4;

	/**
	 * Footer area, first page.
	 */
	public static final int FOOTER_FIRST = 5;

	/**
	 * Six values, 0 to 5. Headers and footers are interleaved, so a range test cannot tell them
	 * apart; use HeaderFooter.isHeader.
	 */
	public static final int length = 6;

	/**
	 * An internal constructor to prevent any instances.
	 */
	private HeaderFooterType() {
	}

	/**
	 * Returns the name of a field of this class with a given value.
	 * 
	 * @param headerFooterType The value of the field.
	 * @return The name of a field with a value of headerFooterType.
	 */
	public static String getName(int headerFooterType) {
		// An unknown value returns a message string, not an exception.
		switch (headerFooterType) {
			case HEADER_EVEN:
				return "HEADER_EVEN";

			case HEADER_PRIMARY:
				return "HEADER_PRIMARY";

			case FOOTER_EVEN:
				return "FOOTER_EVEN";

			case FOOTER_PRIMARY:
				return "FOOTER_PRIMARY";

			case HEADER_FIRST:
				return "HEADER_FIRST";

			case FOOTER_FIRST:
				return "FOOTER_FIRST";

			default:
				return "Unknown HeaderFooterType value.";
		}
	}

	/**
	 * Returns the name of an instance represented by the given value, in
	 * camel case with underscores removed.
	 * 
	 * @param headerFooterType The value of the instance.
	 * @return The name of an instance represented by the given value in camel
	 *         case with underscores removed.
	 * @see #getName(int)
	 */
	public static String toString(int headerFooterType) {
		switch (headerFooterType) {
			case HEADER_EVEN:
				return "HeaderEven";

			case HEADER_PRIMARY:
				return "HeaderPrimary";

			case FOOTER_EVEN:
				return "FooterEven";

			case FOOTER_PRIMARY:
				return "FooterPrimary";

			case HEADER_FIRST:
				return "HeaderFirst";

			case FOOTER_FIRST:
				return "FooterFirst";

			default:
				return "Unknown HeaderFooterType value.";
		}
	}

	/**
	 * Returns the value of a field of this class with a given name.
	 * 
	 * @param headerFooterTypeName The name of the field. If the name does not
	 *            exist, an exception is thrown
	 * @return The value of a field with a name of headerFooterTypeName.
	 */
	public static int fromName(String headerFooterTypeName) {
		// Case-sensitive. Names from toString, such as "HeaderEven", are rejected, and null throws
		// IllegalArgumentException.
		if ("HEADER_EVEN".equals(headerFooterTypeName))
			return HEADER_EVEN;

		if ("HEADER_PRIMARY".equals(headerFooterTypeName))
			return HEADER_PRIMARY;

		if ("FOOTER_EVEN".equals(headerFooterTypeName))
			return FOOTER_EVEN;

		if ("FOOTER_PRIMARY".equals(headerFooterTypeName))
			return FOOTER_PRIMARY;

		if ("HEADER_FIRST".equals(headerFooterTypeName))
			return HEADER_FIRST;

		if ("FOOTER_FIRST".equals(headerFooterTypeName))
			return FOOTER_FIRST;

		throw new IllegalArgumentException("Unknown HeaderFooterType name.");
	}

	/**
	 * Returns all possible values for HeaderFooterType.
	 * @return The values array for HeaderFooterType.
	 */
	public static int[] getValues() {
		// The values come in numeric order 0 to 5. This is not the header-then-footer order used
		// by HeaderFooterCollection.linkToPrevious.
		return new int[] { HEADER_EVEN, HEADER_PRIMARY, FOOTER_EVEN, FOOTER_PRIMARY, HEADER_FIRST, FOOTER_FIRST };
	}
}
