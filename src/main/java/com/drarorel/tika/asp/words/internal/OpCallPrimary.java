/*
 * Pops a biased subroutine number and enters that entry of the primary table; an empty stack
 * aborts instead.
 */
package com.drarorel.tika.asp.words.internal;

// 从主子例程索引表中使用前一个数据元素来获取子例程的索引。
// 如果出现堆栈下溢，则忽略此指令。
// 此指令也可以表示为：Subroutine[IntegerValue]
final class OpCallPrimary extends CharStringOp {
	@Override
	public final void execute(CharStringContext context) {
		int value = context.pop();
		if (context.isAborted()) return;
		
        context.callPrimary(value);
	}
}
