/*
 * Pushes the constant 1 onto the operand values, consuming nothing.
 */
package com.drarorel.tika.asp.words.internal;

final class OpPushOne extends CharStringOp
{
    @Override
    public final void execute(CharStringContext context)
    {
        context.push(1);
    }
}
