/*
 * Shared base for the type-8 and type-9 link delimiters. Each spans one character, builds a
 * LinkDestinationNode, and has a fixed priority.
 */
package tika.words;

abstract class LinkDelimiter extends LinkedNode {

	protected LinkDelimiter(MarkdownInline container, int start) {
		init(container, start);
	}

	@Override
	final Element3 newNode() {
		return new LinkDestinationNode();
	}

	@Override
	final int getPriority() {
		// This equals Integer.MIN_VALUE + 3, one above a matched bracket.
		return -2147483645;
	}

	@Override
	final int getLookahead() {
		return Integer.MAX_VALUE;
	}

	@Override
	protected final int getMaxLength() {
		return 1;
	}

	@Override
	protected final int getMinLength() {
		return 1;
	}
}
