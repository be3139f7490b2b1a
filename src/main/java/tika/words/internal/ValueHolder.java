/*
 * Pairs an assignment target with the variable whose evaluated value SetValueStep writes into it.
 */
package tika.words.internal;

final class ValueHolder {
	ValueHolder(NamedValue target, Variable source) {
		this.target = target;
		this.source = source;
	}

	final NamedValue getTarget() {
		return this.target;
	}

	final Variable getSource() {
		return this.source;
	}

	private NamedValue target;
	private Variable source;
}
