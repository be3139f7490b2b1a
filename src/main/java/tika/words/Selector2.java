/*
 * Base for selectors tested against a single node; its cursor is a SelectorMatcher, and
 * allowsEmptyMatch is false unless overridden.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

abstract class Selector2 extends Selector {

	/**
	 * Returns a complex selector, with a descendant combinator between the specified sides.
	 */
	final ComplexSelector append2(Selector2 right) {
		right.allowsEmptyMatch();

		// The argument becomes the head, and this selector follows it after a descendant
		// combinator.
		ArrayList<Combinator> list = new ArrayList<Combinator>(1);
		CollectionUtil.add(list, new DescendantCombinator(this));
		return new ComplexSelector(right, list);
	}

	abstract boolean matches(XmlNode node, int specificity);

	@Override
	final SelectorBranch createCursor(int source) {
		return new SelectorMatcher(this, source);
	}

	boolean allowsEmptyMatch() {
		return false;
	};

}
