package tika.words;

import tika.words.internal.CollectionUtil;

/**
 * matchesAt is always false, so this node never starts from a line scan. It is produced through a
 * delimiter's newNode.
 */
final class LinkTextNode extends ElementContainer {
	@Override
	final boolean matchesAt(String line, int index) {
		return false;
	}

	@Override
	final boolean dispatch(Element3 element) {
		isActive();
		addChild(element);
		return true;
	}

	/**
	 * The text between opener and closer must have balanced square brackets.
	 */
	static boolean encloses(LinkedNode opener, LinkedNode closer) {
		opener.endsBefore(closer);
		return MarkdownUtils.isBalancedBrackets(opener, closer, '[', ']');
	}

	@Override
	final byte getType() {
		return 8;
	}

	@Override
	final int getWidth() {
		return 1;
	}

	/**
	 * Null when the next sibling is not a LinkDestinationNode.
	 */
	final LinkDestinationNode getLinkDestination() {
		return (CollectionUtil.<LinkDestinationNode> castOrNull(nextSibling(), LinkDestinationNode.class));
	}

}
