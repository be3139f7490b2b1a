/*
 * Empties the context's operand values through clearValues, popping nothing first.
 */
package com.drarorel.tika.asp.words.internal;

final class OpClearStack extends CharStringOp
{
    @Override
    public final void execute(CharStringContext context)
    {
        context.clearValues();
    }
}
