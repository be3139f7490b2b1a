package com.drarorel.tika.asp.words;

/**
 * Pairs a selector target with the order value it was built with; subclasses decide matching.
 */
abstract class ElementMatcher {
	
	private ContentNode2 target;
	private int order;

	protected ElementMatcher(ContentNode2 target, int order) {
		this.target = target;
		this.order = order;
	}
	
	final ContentNode2 getTarget() { return target; }
	final int getOrder() { return order; }
	
	abstract boolean matches(XmlNode node);
	abstract void apply();
}
