package com.drarorel.tika.asp.words.internal;

/**
 * Pairs a target with the expression whose value SetValueAction assigns to it.
 */
final class ValueRef {
	
	private NamedValue target;
	
	private ValueNode2 source;
	
	ValueRef(NamedValue target, ValueNode2 expr) {
		this.target = target;
		this.source = expr;
	}

	final NamedValue getTarget() {
		return target;
	}

	final ValueNode2 getSource() {
		return source;
	}
}
