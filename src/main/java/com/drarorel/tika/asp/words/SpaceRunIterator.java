/*
 * Walks text as alternating runs of spaces and non-spaces; moveNext steps past the previous run
 * and renderRun writes the current one, with spaces as &#xa0; entities. Text that isNotEmpty
 * rejects becomes an empty string, so moveNext returns false at once.
 */
package com.drarorel.tika.asp.words;

final class SpaceRunIterator {
	SpaceRunIterator(String text) {
		this.text = com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(text) ? text : "";
	}

	final boolean moveNext() {
		position += runLength;
		runLength = 0;
		if (position >= this.text.length())
			return false;
		boolean spaceRun = isSpaceAt(position);
		runLength = 1;
		// For "a b  c" the runs are "a b", "  " and "c".
		for (int i = position + 1; i < this.text.length(); i++) {
			boolean current = isSpaceAt(i);
			// a single space followed by a non-space stays part of the current word
			if (current && !spaceRun && i < this.text.length() - 1 && !isSpaceAt(i + 1))
				current = false;
			if (current != spaceRun)
				break;
			runLength++;
		}

		return true;
	}

	final String renderRun() {
		if (runLength == 0)
			return null;
		if (!isAtSpace())
			return text.substring(position, position + runLength);

		// spaces are written as non-breaking spaces so that they are not collapsed
		boolean trailing = position > 0 && position + runLength < text.length();
		// Only a run with text on both sides ends in a plain space: an inner run of three gives
		// "&#xa0;&#xa0; ", one at the start or end gives three entities.
		if (runLength == 1)
			return trailing ? " " : "&#xa0;";
		if (runLength == 2)
			return trailing ? "&#xa0; " : "&#xa0;&#xa0;";

		// Six characters per space fits one entity each.
		StringBuilder builder = new StringBuilder(runLength * 6);
		for (int i = 0; i < runLength - 1; i++)
			com.drarorel.tika.asp.words.internal.NodeUtils.append(builder, "&#xa0;");

		com.drarorel.tika.asp.words.internal.NodeUtils.append(builder, trailing ? " " : "&#xa0;");

		return builder.toString();
	}

	final boolean isAtSpace() {
		return position < text.length() && text.length() > 0 && isSpaceAt(position);
	}

	private boolean isSpaceAt(int index) {
		return text.charAt(index) == ' ';
	}

	private String text;
	private int position;
	private int runLength;
}
