/*
 * Turns a RuleSet into one ElementMatcher per selector, all built with the same order value, and
 * keeps the rule's style alongside them. collectMatches tests every matcher against one element
 * and gathers the selectors that hit. applyAll calls apply on each matcher in array order.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class CompiledRuleSet {
	
	private ElementMatcher[] matchers;
	private PropertySet style;

	/**
	 * Each matcher sits at the same index as the selector it came from in rs.getItems().
	 */
	CompiledRuleSet(RuleSet rs, int order) {
		
		this.style = rs.getStyle();
		this.matchers = new ElementMatcher[rs.getItems().length];
		
		for (int i = 0; i < rs.getItems().length; i++) {

			CssSelector selector = rs.getItems()[i];

			this.matchers[i] = selector.createMatcher(order);
		}
	}

	/**
	 * Returns null, not an empty list, when no matcher accepts the element, so callers must check
	 * for null.
	 */
	final ArrayList<CssSelector> collectMatches(XmlNode element) {
		
		ArrayList<CssSelector> matchedNodes = null;
		ElementMatcher matcher;
		
		boolean matched;
		
		for (ElementMatcher matcher2 : matchers) {
			
			if (matched = (matcher = matcher2).matches(element)) {
				
				if (matchedNodes == null) {
					matchedNodes = new ArrayList<CssSelector>(matchers.length);
				}
				
				NodeUtils.addItem(matchedNodes, matcher.getTarget());
			}
		}
		
		return matchedNodes;
	}

	final void applyAll() {
		for (ElementMatcher matcher : matchers) {
			matcher.apply();
		}
	}

	final PropertySet getStyle() {
		return this.style;
	}
}
