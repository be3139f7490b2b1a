/*
 * A scanner over the fixed one-character text "?". getLength is 1, and its StringCharSource yields
 * that character once.
 */
package com.drarorel.tika.asp.words;

final class StringScanner extends com.drarorel.tika.asp.words.internal.ScannerBase {
	StringScanner() {
		String value = "?";
		text = value;
		reader = new StringCharSource(text);
	}

	@Override
	public final com.drarorel.tika.asp.words.internal.CharSource getReader() {
		return reader;
	}

	@Override
	public final int getLength() {
		return text.length();
	}

	private String text;
	private StringCharSource reader;
}
