package com.drarorel.tika.asp.words;

/**
 * Represents HTML format version which will be considered while generating
 * resulting HTML.
 */
public final class HtmlVersion {
	private HtmlVersion() {
	}

	/**
	 * HTML version is considered to be XHTML
	 */
	public static final int XHTML = 0;
	
	/**
	 * HTML version is considered to be HTML5
	 */
	public static final int HTML_5 = 1;

	/**
	 * Returns the form fromName accepts; unknown values yield a message string rather than an
	 * exception.
	 */
	public static String getName(int value) {
		switch (value) {
			case XHTML:
				return "XHTML";
			
			case HTML_5:
				return "HTML_5";

			default:
				return "Unknown HtmlVersion value.";
		}
	}

	/**
	 * Display form; fromName does not accept it.
	 */
	public static String toString(int value) {
		switch (value) {
			case XHTML:
				return "Xhtml";
			
			case HTML_5:
				return "Html5";

			default:
				return "Unknown HtmlVersion value.";
		}
	}

	/**
	 * Case-sensitive match on getName's output; null or anything else throws.
	 */
	public static int fromName(String value) {
		if ("XHTML".equals(value)) {
			return XHTML;
		}
		if ("HTML_5".equals(value)) {
			return HTML_5;
		}
		throw new IllegalArgumentException("Unknown HtmlVersion name.");
	}

	/**
	 * Must equal the number of entries getValues fills.
	 */
	public static final int length = 2;

	public static int[] getValues() {
		int[] values = new int[length];
		values[0] = XHTML;
		values[1] = HTML_5;
		return values;
	}
}
