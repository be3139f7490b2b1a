/*
 * Keeps a list of integer ids, each stored in an entry's trailer after a string that is ignored on
 * reading. readRange goes through readAll, so a 0xFFFF header there carries a 32-bit count.
 */
package tika.words;

import tika.words.internal.IntList2;

/**
 * 存储UID列表.
 */
final class UidList extends PropertyListBase
{
    final int get(int index)
    {
        return uids.get(index);
    }

    final void add(int value)
    {
        uids.add(value);
    }

    final int getCount()
    {
        return uids.getCount();
    }

    @Override
    protected final void readEntry(String str, StreamReader h) throws Exception
    {
        // Read unsigned, so ids span 0 to 65535; the six bytes after it are skipped.
        int uid = h.readUInt16() & 0xFFFF;
        uids.add(uid);

        h.readUInt16();
        h.readInt32();
    }

    final void readRange(StreamReader h, IntPair3 range) throws Exception
    {
        if (range.second == 0)
            return;

        h.getBaseStream().setPosition(range.first);
        readAll(h);
    }

    @Override
    protected final int entryCount()
    {
        return uids.getCount();
    }

    @Override
    protected final int entryType()
    {
        return 8;
    }

    @Override
    protected final void writeEntryBody(StreamWriter h) throws Exception
    {
        for (int i = 0; i < uids.getCount(); i++)
        {
            // Ten bytes per entry with no string written first: the leading zero reads back as the
            // extended-form length of an empty string, followed by the id, a 1 and four zero bytes
            // for the fields readEntry skips. Only the low 16 bits of an id are written.
            h.writeUInt16((short)0);
            h.writeInt16((short)uids.get(i));
            h.writeUInt16((short)1);
            h.writeUInt16((short)0);
            h.writeUInt16((short)0);
        }
    }

    private IntList2 uids = new IntList2();
}
