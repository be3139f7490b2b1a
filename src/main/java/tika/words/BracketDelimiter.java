/*
 * Shared base for the two bracket delimiters. Each spans exactly one character, builds a
 * LinkTextNode, uses the widest lookahead, and ranks by whether it is matched.
 */
package tika.words;

abstract class BracketDelimiter extends LinkedNode {

	protected BracketDelimiter(MarkdownInline container, int start) {
		init(container, start);
	}

	@Override
	Element3 newNode() {
		return new LinkTextNode();
	}

	@Override
	final int getPriority() {
		// A matched bracket gets Integer.MIN_VALUE + 2; an unmatched one gets Integer.MIN_VALUE
		// itself.
		return (isMatched()) ? -2147483646 : Integer.MIN_VALUE;
	}

	@Override
	final int getLookahead() {
		return Integer.MAX_VALUE;
	}

	abstract boolean isMatched();

	@Override
	protected final int getMaxLength() {
		return 1;
	}

	@Override
	protected final int getMinLength() {
		return 1;
	}
}
