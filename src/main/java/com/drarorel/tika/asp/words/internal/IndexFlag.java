/*
 * Holds an int index together with a boolean flag; the constructor sets both once and the two
 * getters read them back unchanged.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An index with an on/off flag, such as the kind of a PDF font resource and whether its program is
 * embedded.
 */
final class IndexFlag
{
    IndexFlag(int index, boolean flag)
    {
        this.index = index;
        this.flag = flag;
    }

    int getIndex()
    {
        return index;
    }

    boolean getFlag()
    {
        return flag;
    }

    private final int index;
    private final boolean flag;
}
