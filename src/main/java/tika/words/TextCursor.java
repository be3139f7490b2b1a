package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * Cursor over normalized text. Position starts at -1, so the first next() lands on index 0.
 */
final class TextCursor {
	TextCursor(String text) {
		StringBuilder sb = new StringBuilder(text);
		// CRLF pairs must collapse before lone CRs are mapped, otherwise each CRLF would become
		// two line breaks.
		CollectionUtil.replaceAll(sb, "\r\n", "\n");
		CollectionUtil.replaceChars(sb, '\r', '\n');
		// U+FFFF marks "out of bounds" for the char getters, so real occurrences become NUL to
		// keep that mark unambiguous.
		CollectionUtil.replaceChars(sb, '\uFFFF', '\0');
		this.text = sb.toString();
		setPosition(-1);
	}

	final void next() {
		advance(1);
	}

	final void advance(int num) {
		setPosition(position + num);
		text.length();
	}

	final void previous() {
		setPosition(position - 1);
	}

	final String readAhead(int num) {
		if (num <= 0) return "";

		int start = position + 1;
		int end = position + num;
		if (!inBounds(start) || !inBounds(end)) {
			return "";
		} else {
			return text.substring(start, start + num);
		}
	}

	final TabStopInfo2 mark() {
		return new TabStopInfo2(this, position);
	}

	final void reset(TabStopInfo2 mark) {
		mark.getAlignment();
		setPosition(mark.getPosition());
	}

	final char getCurrentChar() {
		return currentChar;
	}

	final char getNextChar() {
		return nextChar;
	}

	/**
	 * Positions outside the text, including -1 and length, yield U+FFFF rather than throwing.
	 */
	private void setPosition(int p) {
		this.position = p;
		currentChar = inBounds(position) ? text.charAt(position) : '\uFFFF';
		int nextPosition = position + 1;
		nextChar = inBounds(nextPosition) ? text.charAt(nextPosition) : '\uFFFF';
	}

	private boolean inBounds(int position) {
		//If the position is not between the first charater and the last charater, return false.
		return position >= 0 && position < text.length();
	}

	/**
	 * A string that we are parsing.
	 */
	private String text;

	/**
	 * Current position within the string.
	 */
	private int position;

	/**
	 * Current character at the position.
	 */
	private char currentChar;

	/**
	 * Next character after the position.
	 */
	private char nextChar;
}
