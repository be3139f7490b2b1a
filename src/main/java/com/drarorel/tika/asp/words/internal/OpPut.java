/*
 * Pops an index, then a value, and stores the value in the context's index table. An index outside
 * the table is ignored, though both values are still consumed.
 */
package com.drarorel.tika.asp.words.internal;

final class OpPut extends CharStringOp // put
{

    @Override
    public final void execute(CharStringContext context)
    {
        int i = context.pop();
        int v = context.pop();

        if (i < 0 || i >= context.getIndexTable().length)
            return;

        context.getIndexTable()[i] = v;
    }
}
