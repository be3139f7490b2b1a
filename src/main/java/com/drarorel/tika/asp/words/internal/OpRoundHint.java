/*
 * If no width is set yet, records the default width plus half the value count (5 values add 2),
 * then clears the values as OpStack does.
 */
package com.drarorel.tika.asp.words.internal;

final class OpRoundHint extends OpStack
{
    @Override
    public final void execute(CharStringContext context)
    {
        if (!context.hasWidth())
            context.setWidth(context.getDefaultWidth() + context.getValueCount() / 2);
        super.execute(context);
    }
}
