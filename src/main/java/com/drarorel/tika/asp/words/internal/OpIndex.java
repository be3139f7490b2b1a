/*
 * Pops an index i, raising negatives to 0, and if more than i values remain, pushes a copy of the
 * value i places below the top, so 5 6 7 with i = 1 becomes 5 6 7 6; otherwise the index is
 * consumed and nothing is pushed.
 */
package com.drarorel.tika.asp.words.internal;

final class OpIndex extends CharStringOp {
	@Override
	public final void execute(CharStringContext context) {
		int i = context.pop();
		if (i < 0) i = 0;
        if (i >= context.getValueCount())
        	// Ignore the command if the index is not below the number of values on the stack.
            return;
        
        int[] values = new int[i + 1];
        for (int j = 0; j < i + 1; j++)
            values[j] = context.pop();
        
        for (int j = i; j >= 0; j--)
            context.push(values[j]);
        
        context.push(values[i]);
	}
}
