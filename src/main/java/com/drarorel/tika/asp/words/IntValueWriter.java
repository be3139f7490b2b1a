/*
 * List entry holding one int, which writeContent writes through the little-endian writer as its
 * only content.
 */
package com.drarorel.tika.asp.words;

final class IntValueWriter implements ListEntry
{
    public IntValueWriter(int value)
    {
        mValue = value;
    }

    @Override
    public final void writeContent(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception
    {
        writer.writeInt(mValue);
    }

    final int getValue()
    {
        return mValue;
    }

    private int mValue;
}
