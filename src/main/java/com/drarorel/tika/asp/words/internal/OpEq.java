/*
 * Pops two values and pushes 1 if they are equal, otherwise 0.
 */
package com.drarorel.tika.asp.words.internal;

final class OpEq extends CharStringOp {
    // 等于
	@Override
	public final void execute(CharStringContext context) {
		int i1 = context.pop(), i2 = context.pop();
		context.push(i2 == i1 ? 1 : 0);
	}
}
