/*
 * Pops the top value and pushes it back twice, duplicating it.
 */
package com.drarorel.tika.asp.words.internal;

final class OpDup extends CharStringOp {
    // 复制
	@Override
	public final void execute(CharStringContext context) {
		int item = context.pop();
		context.push(item);
		context.push(item);
	}
}
