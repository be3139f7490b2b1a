/*
 * Pops a shift n and a count j, then rotates the next j values. With a b c on top and n = 1, j =
 * 3, the result is c a b. A j below zero or above the remaining count leaves the stack with only n
 * and j removed.
 */
package com.drarorel.tika.asp.words.internal;

final class OpRoll extends CharStringOp // roll
{
    @Override
    public final void execute(CharStringContext context)
    {
        int n = context.pop();
        int j = context.pop();

        if (j < 0 || j > context.getValueCount())
            return;

        int[] temp = new int[j];
        for (int k = 0; k < j; k++)
            temp[k] = context.pop();

        int index = j - 1;
        for (int i = 0; i < j; i++)
        {
            int value = temp[Math.floorMod(index + Math.floorMod(n, j), j)];
            context.push(value);
            index--;
        }
    }
}
