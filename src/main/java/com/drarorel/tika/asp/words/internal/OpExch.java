/*
 * Pops the top two values and pushes them back in swapped order.
 */
package com.drarorel.tika.asp.words.internal;

final class OpExch extends CharStringOp {
    // 交换
	@Override
	public final void execute(CharStringContext context) {
		int value = context.pop();
		int n = context.pop();
		context.push(value);
		context.push(n);
	}
}
