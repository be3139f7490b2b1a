/*
 * Pops two values and pushes 1 when both are non-zero, otherwise 0.
 */
package com.drarorel.tika.asp.words.internal;

final class OpAnd extends CharStringOp {
    // 与
	@Override
	public final void execute(CharStringContext context) {
		int v1 = context.pop();
		int v2 = context.pop();
		
		context.push(v2 != 0 && v1 != 0 ? 1 : 0);
	}
}
