/*
 * Reads a string table in which each entry is a string followed by four bytes that are read and
 * discarded, keeping the strings in stream order for index lookup. entryCount and writeEntryBody
 * throw UnsupportedOperationException, so this list can only be read, never passed to
 * writeEntries.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class FixedStringList extends PropertyListBase
{
    /**
     * 读取一个字符串并跳过其后的4个字节.
     */
    @Override
    protected final void readEntry(String s, StreamReader h) throws Exception
    {
        CollectionUtil.add(strings, s);
        h.readBytes(4);
    }

    @Override
    protected final int entryCount()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final int entryType()
    {
        return 4;
    }

    @Override
    protected final void writeEntryBody(StreamWriter h)
    {
        throw new UnsupportedOperationException();
    }

    final int getCount()
    {
        return strings.size();
    }

    final String getString(int index)
    {
        return strings.get(index);
    }

    private ArrayList<String> strings = new ArrayList<String>();
}
