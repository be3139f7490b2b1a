/*
 * Pops one value and pushes its absolute value, so -5 becomes 5.
 */
package com.drarorel.tika.asp.words.internal;

final class OpAbs extends CharStringOp {
    // 绝对值
	@Override
	public final void execute(CharStringContext context) {
		int i = context.pop();
		context.push(Math.abs(i));
	}
}
