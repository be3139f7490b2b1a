package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * The text of a Markdown link ("[text]"). It never starts from a line scan (matches is always
 * false); a bracket delimiter makes it. The link destination ("(uri "title")") is the node
 * right after it.
 */
final class LinkTextNode extends MarkdownContainerNode {
	@Override
	final boolean matches(String line, int index) {
		return false;
	}

	@Override
	final boolean accepts(MarkdownNode node) {
		this.isEnabled();
		this.appendChild(node);
		return true;
	}

	/**
	 * The text between opener and closer must have balanced square brackets.
	 */
	static boolean matchesEnclosed(MatchNode opener, MatchNode closer) {
		opener.endsBefore(closer);
		return MarkdownUtils.isBalancedBrackets(opener, closer, '[', ']');
	}

	@Override
	final byte getType() {
		return 8;
	}

	@Override
	final int getKind() {
		return 1;
	}

	/**
	 * Null when the next sibling is not a link destination.
	 */
	final LinkDestinationParser getDestination() {
		return NodeUtils.safeCast(this.getNextSibling(), LinkDestinationParser.class);
	}
}
