/*
 * Combines a term with a following selector into one compound selector. A node matches only when
 * both parts match at the same level. Specificities are added, and CSS text and keys are
 * concatenated, left first. Terminal status and weight come from the right part alone.
 */
package com.drarorel.tika.asp.words;

class ChainedSelector extends Selector {
	
	ChainedSelector(AbstractTermBase left, Selector right) {
		this.left = left;
		this.right = right;
	}

	@Override
	final boolean matches(XmlNode node, int level) {
		return left.matches(node, level) && right.matches(node, level);
	}

	@Override
	final Version getSpecificity() {
		return left.getSpecificity().plus(right.getSpecificity());
	}

	@Override
	final String toCss(boolean compact) {
		return left.toCss(compact) + right.toCss(compact);
	}

	@Override
	final boolean isTerminal() {
		return right.isTerminal();
	}

	@Override
	final int getWeight() {
		return right.getWeight();
	}

	@Override
	protected final String buildKey() {
		return left.getKey() + "_" + right.getKey();
	}

	final AbstractTermBase getFirst() {
		return left;
	}

	final Selector getSecond() {
		return right;
	}

	private AbstractTermBase left;
	private Selector right;
}
