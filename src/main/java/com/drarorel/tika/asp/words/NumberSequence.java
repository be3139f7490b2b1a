package com.drarorel.tika.asp.words;

/**
 * getAttrKey works on a value at a level. Only emitSprm may throw.
 */
interface NumberSequence
{
    int getAttrKey(int value, int level);

    void emitSprm(int level, int offset, int count, int index, Object value) throws Exception;
}
