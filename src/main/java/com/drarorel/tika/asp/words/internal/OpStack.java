/*
 * Clears all operand values; subclasses such as OpRoundHint call it after their own work.
 */
package com.drarorel.tika.asp.words.internal;

class OpStack extends CharStringOp
{
    @Override
    public void execute(CharStringContext context)
    {
        context.clearValues();
    }
}
