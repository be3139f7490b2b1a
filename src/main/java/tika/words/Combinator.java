/*
 * Base for combinators, each holding the selector that follows it; subclasses supply its formatted
 * and description text.
 */
package tika.words;

abstract class Combinator {

	private Selector2 target;

	protected Combinator(Selector2 target) {
		this.target = target;
	}

	abstract String format(boolean pretty);

	abstract String describeInternal();

	final Selector2 getSelector() {
		return target;
	}

}
