package com.drarorel.tika.asp.words.internal;

import java.util.Map;

/**
 * Node that, when executed, evaluates its binding's source expression and stores the result in the
 * binding's target. It ignores the sink, scope, table and environment, and always returns 3.
 */
final class SetValueAction extends Node {

	private ValueRef binding;

	SetValueAction(Scope scope, ValueRef binding) {
		super(scope);
		this.binding = binding;
	}

	@Override
	protected final int execute(SerializationSink sink, Scope scope,
			Map shapeTable, Environment env) throws Exception {
		this.binding.getTarget().setValue(this.binding.getSource().evaluateValue());
		return 3;
	}

}
