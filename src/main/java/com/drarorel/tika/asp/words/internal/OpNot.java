/*
 * Replaces the top value with 1 if it was 0, and with 0 otherwise.
 */
package com.drarorel.tika.asp.words.internal;

final class OpNot extends CharStringOp // not
{
    @Override
    public final void execute(CharStringContext context)
    {
        context.push(context.pop() == 0 ? 1 : 0);
    }
}
