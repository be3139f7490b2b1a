/*
 * Iterable list of style rules whose add method delegates to NodeUtils.addToList.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

final class StyleRuleList implements Iterable<StyleRule> {
	@Override
	public final Iterator<StyleRule> iterator() {
		return this.rules.iterator();
	}
	private ArrayList<StyleRule> rules = new ArrayList<StyleRule>();

	final void add(StyleRule rule) {
		com.drarorel.tika.asp.words.internal.NodeUtils.addToList(this.rules, rule);
	}
}
