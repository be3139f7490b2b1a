/*
 * A type 4 matcher with no linked candidate that never acts as a delimiter. It merges only with a
 * type 5 candidate when AutoHyperlink.isEmailRange accepts the pair.
 */
package com.drarorel.tika.asp.words;

final class LeafMatcher extends SingleCharRule {
	LeafMatcher(DelimiterText delimiter, int index) {
		super(delimiter, index);
	}

	@Override
	final MatchNode findLinkedCandidate() {
		return null;
	}

	@Override
	final boolean canMerge(MatchNode candidate) {
		if (isUnset())
			return false;
		
		if (candidate.getType() != 5)
			return false;
		
		return AutoHyperlink.isEmailRange(this, candidate);
	}

	@Override
	final int getType() {
		return 4;
	}

	@Override
	protected final boolean isDelimiter() {
		return false;
	}
}
