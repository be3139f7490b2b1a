package com.drarorel.tika.asp.words;

/**
 * next works on a value at a level. Only setValue may throw.
 */
interface NumberSequence
{
    int next(int value, int level);

    void setValue(int level, int offset, int count, int index, Object value) throws Exception;
}
