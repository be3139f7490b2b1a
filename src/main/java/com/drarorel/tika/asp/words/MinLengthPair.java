/*
 * Pairs delimiter runs into MarkedText nodes, with a step length of two, and allows a merge only
 * when both runs are at least two long.
 */
package com.drarorel.tika.asp.words;

final class MinLengthPair extends AbstractMatcher {
	public MinLengthPair(final DelimiterText delimiter, final int minLength) {
		super(delimiter, minLength);
	}

	@Override
	protected final int getStepLength() {
		return 2;
	}

	@Override
	final MarkdownNode getMatcher() {
		return new MarkedText();
	}

	@Override
	final boolean canMerge(final MatchNode linkedNode2) {
		// A run of length 1 on either side returns false before the base merge check runs.
		if (this.getLength() >= 2 && linkedNode2.getLength() >= 2) {
			return super.canMerge(linkedNode2);
		}
		return false;
	}

	@Override
	final int getType() {
		return 2;
	}
}
