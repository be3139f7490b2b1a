/*
 * Pops an index and pushes the storage-table value at it; an index outside 0 to 31 pushes nothing,
 * so the index is simply consumed.
 */
package com.drarorel.tika.asp.words.internal;

// 将存储在access registers指定的索引处的值放置在operand stack上。
// 输入堆栈上必须有一个索引，其范围必须为0到31。此命令返回指定位置的值。
final class OpGet extends CharStringOp {
	@Override
	public final void execute(CharStringContext context) {
		int i = context.pop();
		if (i < 0 || i >= context.getIndexTable().length)
			// Ignore the instruction if stack value is out of bounds.
            return;
		
		context.push(context.getIndexTable()[i]);
	}
}
