/*
 * Replaces the top value with its negation, so 3 becomes -3.
 */
package com.drarorel.tika.asp.words.internal;

final class OpNeg extends CharStringOp {
    // 取负
	@Override
	public final void execute(CharStringContext context) {
		context.push(-context.pop());
	}
}
