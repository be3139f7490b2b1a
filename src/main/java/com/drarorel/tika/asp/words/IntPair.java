/*
 * Pair of two int values, set once by the constructor and read back through getFirst and
 * getSecond.
 */
package com.drarorel.tika.asp.words;

final class IntPair
{
    IntPair(int first, int second)
    {
        mFirst = first;
        mSecond = second;
    }

    final int getFirst() { return mFirst; }

    final int getSecond() { return mSecond; }

    private int mFirst;
    private int mSecond;
}
