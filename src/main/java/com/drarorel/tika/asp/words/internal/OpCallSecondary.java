/*
 * Works like OpCallPrimary but enters the secondary table; an empty stack aborts instead.
 */
package com.drarorel.tika.asp.words.internal;

// 从次子例程索引表中调用子例程；如果出现堆栈下溢，则忽略此指令。
final class OpCallSecondary extends CharStringOp {
	
	@Override
	public final void execute(CharStringContext context) {
		int value = context.pop();
		if (context.isAborted()) return;
		
        context.callSecondary(value);
	}
}
