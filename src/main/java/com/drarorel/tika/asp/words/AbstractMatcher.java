/*
 * Base for matchers driven by a classification code set from a delimiter and index. Code 0 makes
 * the node invalid. Codes 1 and 3 allow merging with a candidate of the same type, and codes 2 and
 * 3 mark a delimiter.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractMatcher extends MatchNode {
	protected AbstractMatcher(DelimiterText delimiter, int index) {
		setup(delimiter, index);
	}

	@Override
	boolean canMerge(MatchNode candidate) {
		if (isUnset())
			return false;
		
		if (getType() != candidate.getType())
			return false;
		
		return getClassification() == 1 || getClassification() == 3;
	}

	@Override
	boolean isValid() {
		return getClassification() != 0 ? true : false;
	}

	@Override
	final int getPriority() {
		// Priority and order are both fixed at Integer.MIN_VALUE + 1, and final keeps subclasses
		// from changing them.
		return -2147483647;
	}

	@Override
	final int getOrder() {
		return -2147483647;
	}

	@Override
	protected final boolean isDelimiter() {
		if (isUnset())
			return false;
		
		return getClassification() == 2 || getClassification() == 3;
	}

	@Override
	protected final int getMaxLength() {
		return Integer.MAX_VALUE;
	}
}
