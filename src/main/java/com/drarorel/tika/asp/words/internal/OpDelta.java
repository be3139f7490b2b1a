/*
 * Pushes the second-popped value minus the first: pushing 7 then 3 yields 4.
 */
package com.drarorel.tika.asp.words.internal;

final class OpDelta extends CharStringOp
{
    @Override
    public final void execute(CharStringContext context)
    {
        int v1 = context.pop();
        int v2 = context.pop();
        context.push(v2 - v1);
    }
}
