/*
 * Holds a fixed, ordered pair of content matchers and returns the first non-null value test either
 * produces for a token list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

final class MatcherChain {
	private static ArrayList<ContentMatcher> matchers;

	static {
		// Order matters: the single-text matcher is tried before the empty-value factory.
		matchers = new ArrayList();
		NodeUtils.addItem(matchers, new SingleTextMatcher());
		NodeUtils.addItem(matchers, new EmptyValueMatcherFactory());
	}

	// Returns the result of the first matcher that accepts the tokens.
	static AttributeValueTest findMatch(MediaQueryList tokens) {
		AttributeValueTest result = null;
		// The loop body is empty; the condition stores each result and stops at the first non-null
		// one, leaving null when no matcher applies.
		for (Iterator iterator = matchers.iterator(); iterator.hasNext() && (result = ((ContentMatcher) iterator.next()).match(tokens)) == null; )
			;

		return result;
	}
}
