/*
 * A character source over a string's chars. next returns them in order and then '\0', remaining
 * counts what is left, and either accept call rewinds to the start and returns true. Stepping back
 * is never supported.
 */
package com.drarorel.tika.asp.words;

final class StringCharSource extends com.drarorel.tika.asp.words.internal.CharSource {
	public StringCharSource(String buffer) {
		chars = buffer.toCharArray();
		position = 0;
	}

	@Override
	public final boolean acceptNoMatch(char startChar) {
		position = 0;
		return true;
	}

	@Override
	public final boolean acceptPair(char startChar, char endChar) {
		position = 0;
		return true;
	}

	@Override
	public final char next() {
		return position < chars.length ? chars[position++] : '\0';
	}

	@Override
	public final boolean movePrevious() {
		return false;
	}

	@Override
	public final int remaining() {
		return chars.length - position;
	}

	private char[] chars;
	private int position;
}
