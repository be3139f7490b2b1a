/*
 * Pops five values and moves by the first two popped, unless the context reports the first move;
 * all five are consumed either way.
 */
package com.drarorel.tika.asp.words.internal;

final class OpMoveTo extends CharStringOp
{
    @Override
    public final void execute(CharStringContext context)
    {
        int dx = context.pop();
        int dy = context.pop();

        context.pop();
        context.pop();
        context.pop();

        if (context.isFirstMove())
            return;

        context.moveTo(dx, dy);
    }
}
