/*
 * Pops two values and pushes their product, wrapping on int overflow.
 */
package com.drarorel.tika.asp.words.internal;

final class OpMul extends CharStringOp {
    // 乘法
	@Override
	public final void execute(CharStringContext context) {
		int v1 = context.pop();
		int v2 = context.pop();
		
		context.push(v2 * v1);
	}
}
