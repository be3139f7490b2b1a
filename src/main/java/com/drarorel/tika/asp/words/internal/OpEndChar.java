/*
 * Runs OpRoundHint first when at least two values are stacked, then reads one byte for every eight
 * counted positions (rounded up), marks the program finished, and finally applies OpStack's own
 * behaviour.
 */
package com.drarorel.tika.asp.words.internal;

final class OpEndChar extends OpStack {
	@Override
	public final void execute(CharStringContext context) {
		if (context.getValueCount() >= 2) {
			OpRoundHint op = new OpRoundHint();
            op.execute(context);
        }
		
	    // Skip the bytes that follow the operator: one byte per eight counted positions.
        for (int i = 0; i < MathUtil.ceilDiv(context.getPosition(), 8); i++)
            context.readByte();
        
        context.finish(true);
		super.execute(context);
	}
}
