/*
 * A combinator whose formatted and described text is its target selector's text placed after a " >
 * " separator.
 */
package tika.words;

final class ChildCombinator extends Combinator {

	public ChildCombinator(Selector2 target) {
		super(target);
	}

	@Override
	final String format(boolean pretty) {
		return new StringBuilder(" > ").append(this.getSelector().format(pretty)).toString();
	}

	@Override
	final String describeInternal() {
		return new StringBuilder(" > ").append(this.getSelector().describe()).toString();
	}

}
