/*
 * Action node whose execute builds a new Scope from the given scope, adds it at the end of the
 * environment's frames, sets the environment's flag, and returns 0.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Map;

final class ProcessAction extends Node {

	public ProcessAction(Scope scope) {
		super(scope);
	}

	@Override
	protected final int execute(SerializationSink sink, Scope scope, Map states,
			Environment env) {
		Scope scope1 = new Scope(scope);
		env.getFrames().addLast(scope1);
		env.getFlags().setFlag(true);
		return 0;
	}

}
