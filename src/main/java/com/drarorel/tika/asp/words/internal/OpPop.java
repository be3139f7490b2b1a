/*
 * Drops the top operand value from the context and uses it for nothing.
 */
package com.drarorel.tika.asp.words.internal;

final class OpPop extends CharStringOp
{
    @Override
    public final void execute(CharStringContext context)
    {
        context.pop();
    }
}
