/*
 * Ends the run: with at least four values stacked, it pops the top as the first result and the
 * next as the second, and otherwise it ends without any result.
 */
package com.drarorel.tika.asp.words.internal;

final class OpReturn extends CharStringOp {
	// 将参数堆栈中的最后两个值取出并设为返回值。
    @Override
    public final void execute(CharStringContext context){
        if (context.getValueCount() < 4) {
        	// Ensure that there are enough values on stack to produce a value pair.
            context.markDone();
            return;
        }
        
        int x = context.pop();
        int y = context.pop();
        context.setResult(x, y);
    }
}
