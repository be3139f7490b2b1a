/*
 * Base for single-step selectors. createMatcher pairs one with a SimpleSelectorMatcher, and chain
 * links it with a following selector.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

abstract class Selector extends CssSelector {

	//region API

	final SelectorChain chain(Selector next) {
		next.isTerminal();
		ArrayList<SelectorPart> parts;
		com.drarorel.tika.asp.words.internal.NodeUtils.addToList(parts = new ArrayList<SelectorPart>(1), new SpacePrefixedNode
				(this));
		// a.chain(b) gives a chain with base b and one part, a wrapped as a space-prefixed part.
		return new SelectorChain(next, parts);
	}
	
	abstract boolean matches(XmlNode node, int level);
	
	/**
	 * ChainedSelector overrides this to defer to its right part.
	 */
	boolean isTerminal() { return false; }

	//endregion

	
	//region Overrides
	
	@Override
	final ElementMatcher createMatcher(int level) {
		return new SimpleSelectorMatcher(this, level);
	}

	//endregion
}
