/*
 * Pops the divisor, then the dividend, and pushes the truncated quotient, so 7 then 2 gives 3.
 */
package com.drarorel.tika.asp.words.internal;

final class OpDiv extends CharStringOp {
    // 除法
	@Override
	public final void execute(CharStringContext context) {
		int v1 = context.pop(), v2 = context.pop();
		
		context.push(v2 / v1);
	}
}
