/*
 * A character source that supplies no characters. It records in a flag that acceptNoMatch or
 * acceptPair was called, both of which return false, and the flag is never cleared.
 */
package com.drarorel.tika.asp.words;

final class FlagCharSource extends com.drarorel.tika.asp.words.internal.CharSource {
	@Override
	public final boolean acceptNoMatch(char startChar) {
		matched = true;
		return false;
	}

	@Override
	public final boolean acceptPair(char startChar, char endChar) {
		matched = true;
		return false;
	}

	@Override
	public final char next() {
		return '\0';
	}

	@Override
	public final boolean movePrevious() {
		return false;
	}

	@Override
	public final int remaining() {
		return 0;
	}

	final boolean hasMatched() {
		return matched;
	}

	private boolean matched;
}
