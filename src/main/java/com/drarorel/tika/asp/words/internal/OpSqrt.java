/*
 * Replaces the top value with its square root, truncated toward zero, so 10 becomes 3.
 */
package com.drarorel.tika.asp.words.internal;

final class OpSqrt extends CharStringOp // sqrt
{
    @Override
    public final void execute(CharStringContext context)
    {
        context.push((int)Math.sqrt(context.pop()));
    }
}
