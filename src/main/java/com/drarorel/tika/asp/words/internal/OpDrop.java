/*
 * Pops and discards the top value; an empty stack aborts the run.
 */
package com.drarorel.tika.asp.words.internal;

final class OpDrop extends CharStringOp {
    // 抛出
	@Override
	public final void execute(CharStringContext context) {
		context.pop();
	}
}
