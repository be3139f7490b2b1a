/*
 * Checks one Selector against a node at the matcher's order, rejecting nodes where isElement() is
 * true. It keeps no state, so apply does nothing.
 */
package com.drarorel.tika.asp.words;

final class SimpleSelectorMatcher extends ElementMatcher {

	//region Construction

	SimpleSelectorMatcher(Selector target, int level) {
		super(target, level);
	}

	//endregion
	
	
	//region Overrides

	@Override
	final boolean matches(XmlNode node) {
		if (node.isElement())
			return false;

		return ((Selector)getTarget()).matches(node, getOrder());
	}

	@Override
	final void apply() {
	}
	
}
