/*
 * Base for per-selector matchers: it holds the selector it was built from and an order value, and
 * subclasses supply matching and applying.
 */
package com.drarorel.tika.asp.words;

abstract class ElementMatcher {
	
	private CssSelector target;
	private int order;

	protected ElementMatcher(CssSelector target, int order) {
		this.target = target;
		this.order = order;
	}
	
	final CssSelector getTarget() { return target; }
	final int getOrder() { return order; }
	
	abstract boolean matches(XmlNode node);
	abstract void apply();
}
