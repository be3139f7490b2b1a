/*
 * Models the ">" that ends an autolink. It searches back through the delimiter chain for its "<",
 * stepping over already matched pairs of equal or higher priority in one move.
 */
package com.drarorel.tika.asp.words;

/**
 * The '>' that closes a Markdown autolink ("<http://...>", type 5). It pairs with the nearest
 * open '<' before it (LeafMatcher, type 4) that accepts the text between them as an address;
 * another '>' on the way ends the search.
 */
final class LinkedNodeIterator extends SingleCharRule {
	LinkedNodeIterator(DelimiterText delimiter, int index) {
		super(delimiter, index);
	}

	/**
	 * Walks the delimiters before this one: a linked pair of at least this priority is passed over
	 * whole, and a '>' (type 5), also inside such a pair, stops the search with no result.
	 */
	@Override
	final MatchNode findLinkedCandidate() {
		MatchNode candidate = (MatchNode) getNextNode();
		while (candidate != null) {
			// While this closer is unset, delimiters are passed over without any check.
			if (isUnset()) {
				candidate = (MatchNode) candidate.getNextNode();
				continue;
			}
			if (candidate.getType() == 5)
				return null;
			// A matched pair whose closer is met here is skipped from its closer to its opener.
			// The opener itself is then stepped past by the advance at the end of the loop.
			if (candidate.isLinked() && candidate.isSecondInPair() && getPriority() <= candidate.getPriority()) {
				MatchNode opener = candidate.getPair();
				while (candidate != opener) {
					if (candidate.getType() == 5)
						return null;
					candidate = (MatchNode) candidate.getNextNode();
				}
			} else if (candidate.canMerge(this)) {
				return candidate;
			}
			candidate = (MatchNode) candidate.getNextNode();
		}
		return null;
	}

	/** A closer never opens a pair. */
	@Override
	final boolean canMerge(MatchNode candidate) {
		return false;
	}

	@Override
	final int getType() {
		return 5;
	}

	@Override
	protected final boolean isDelimiter() {
		// An unset node no longer counts as a delimiter.
		return !isUnset();
	}
}
