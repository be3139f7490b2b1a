/*
 * Reads a table in which each string is followed by an unsigned repeat byte, and the string is
 * appended that many times. Indexes therefore count expanded copies, and a repeat of 0 drops the
 * string. Counting and writing throw UnsupportedOperationException.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * 每个字符串按其后的重复次数展开存储的字符串列表.
 */
final class ShortStringList extends PropertyListBase
{
    @Override
    protected final void readEntry(String s, StreamReader h) throws Exception
    {
        int repeats = h.readByte() & 0xFF;

        for (int i = 0; i < repeats; i++)
            CollectionUtil.add(strings, s);
    }

    @Override
    protected final int entryCount()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final int entryType()
    {
        return 1;
    }

    @Override
    protected final void writeEntryBody(StreamWriter h)
    {
        throw new UnsupportedOperationException();
    }

    final String getString(int index)
    {
        // Indexes at or past the end give an empty string instead of throwing.
        if (index < strings.size())
            return strings.get(index);
        else
            return "";
    }

    private ArrayList<String> strings = new ArrayList<String>();
}
