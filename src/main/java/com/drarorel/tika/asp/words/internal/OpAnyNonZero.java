/*
 * Pops two values and pushes 0 only when both are zero, else 1, so 0 and 5 give 1.
 */
package com.drarorel.tika.asp.words.internal;

final class OpAnyNonZero extends CharStringOp
{
    @Override
    public final void execute(CharStringContext context)
    {
        int v1 = context.pop();
        int v2 = context.pop();

        int result = (v1 == 0 && v2 == 0) ? 0 : 1;
        context.push(result);
    }
}
