package com.drarorel.tika.asp.words.internal;

/**
 * Pairs a target named value with the expression whose result is stored into it; SetValueAction
 * executes this pair.
 */
final class ValueRef {
	
	private NamedValue target;
	
	private EvaluableNode source;
	
	ValueRef(NamedValue target, EvaluableNode expr) {
		this.target = target;
		this.source = expr;
	}

	final NamedValue getTarget() {
		return target;
	}

	final EvaluableNode getSource() {
		return source;
	}
}
