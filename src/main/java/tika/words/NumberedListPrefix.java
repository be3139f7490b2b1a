/*
 * Recognises an ordered list marker made of digits ending in '.' or ')' at a given position in a
 * line. After parseParts splits the text, the match requires at least two marker characters, a
 * prefix width of no more than 3, a leading digit and at most nine digits. It also requires
 * whitespace after the marker unless the marker ends the line. On success it records action 3, a
 * list index from the delimiter, and the start number parsed from the digits.
 */
package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class NumberedListPrefix extends ListItemNode {
	@Override
	final boolean matchesAt(String s, int start) {
		if (!parseParts(s, start)) {
			return false;
		}

		if (getIndent().length() < 2) {
			return false;
		}

		if (getPrefixWidth() > 3) {
			return false;
		}

		if (!StringUtil.isDigit(getIndent().charAt(0))) {
			return false;
		}

		// One trailing whitespace character is stepped over, so lastIndex points at the delimiter
		// and equals the digit count.
		int lastIndex = getIndent().length() - 1;
		if (CharUtils.isWhitespace(getIndent().charAt(lastIndex))) {
			--lastIndex;
		}

		if (lastIndex > 9) {
			return false;
		}

		// The first delimiter must be the last marker character.
		if (MessageFormatter.indexOfAny(getIndent(), new char[] { '.', ')' }) != lastIndex) {
			return false;
		}

		char lastChar;
		if (start + getIndent().length() < s.length()
				&& !CharUtils.isWhitespace(lastChar = getIndent().charAt(getIndent().length() - 1))) {
			return false;
		}

		setAction(3);
		setListIndex(MarkdownUtils.delimiterPriority(getIndent().charAt(lastIndex)));
		// For example, with the marker "12. ", lastIndex is 2, so substring(0, 2) is "12" and the
		// list starts at 12.
		setStartAt(NumberParser.parseInt(getIndent().substring(0, lastIndex + 0)));
		return true;
	}

	@Override
	protected final boolean isIndentChar(char c) {
		if (!StringUtil.isDigit(c) && c != '.' && c != ')') {
			return false;
		}
		return true;
	}

	@Override
	final int getMaxDepth() {
		// The depth is at least the prefix width plus 3, plus the first child's prefix length
		// unless there are no children or that child has type 20.
		int depth = this.getPrefixWidth() + Math.max(3, this.getIndentWidth());
		if (!this.isEmpty() && this.getChild(0).getType() != 20) {
			depth += this.getChild(0).getPrefixLength();
		}
		return depth;
	}

	@Override
	final byte getType() {
		return 23;
	}
}
