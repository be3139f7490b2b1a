/*
 * Stores one integer per table entry, taken from the entry's trailer while the entry's string is
 * ignored. On writing, every entry gets an empty string, the field 0x100, the integer and -1,
 * which is the shape readEntry consumes: two skipped bytes, the integer, then four skipped bytes.
 */
package tika.words;

import tika.words.internal.IntList2;

final class IntPairList extends PropertyListBase
{
    final int get(int index)
    {
        return ids.get(index);
    }

    final void add(int value)
    {
        ids.add(value);
    }

    @Override
    protected final void readEntry(String s, StreamReader h) throws Exception
    {
        h.readUInt16();

        int id = h.readInt32();
        ids.add(id);

        h.readInt32();
    }

    @Override
    protected final int entryCount()
    {
        return ids.getCount();
    }

    @Override
    protected final int entryType()
    {
        return 10;
    }

    @Override
    protected final void writeEntryBody(StreamWriter h) throws Exception
    {
        for (int i = 0; i < ids.getCount(); i++)
        {
            writeString("", h);
            h.writeUInt16((short)0x100);
            h.writeInt32(ids.get(i));
            h.writeInt32(-1);
        }
    }

    private IntList2 ids = new IntList2();
}
