/*
 * Reads the common table header and each entry's length-prefixed string, then hands the string and
 * the stream to readEntry, so the subclass consumes that entry's trailing bytes. writeEntries
 * emits the header and delegates all entries to writeEntryBody. The stream position is shared
 * between base and subclass, so a subclass that reads too few or too many trailing bytes misaligns
 * every later entry.
 */
package tika.words;

/**
 * 从文档流读取和写入字符串表的抽象基类.
 */
abstract class PropertyListBase
{
    final void readSpan(StreamReader h, int startPos, int size) throws Exception
    {
        if (size == 0)
            return;

        h.getBaseStream().setPosition(startPos);

        // The 16-bit length counts from startPos itself, and short-form entries are read until the
        // position reaches startPos + length.
        int eof = startPos + h.readInt16();
        while (h.getBaseStream().getPosition() < eof)
            readOne(h, false);
    }

    final void readEntries(StreamReader h, int startPos, int size) throws Exception
    {
        if (size == 0)
            return;

        h.getBaseStream().setPosition(startPos);

        // A first word of 0xFFFF marks the extended form, in which the real count follows as 16
        // bits and entry lengths are 16-bit. A zero count with a positive second field still reads
        // one entry, and the size limit ends the loop early even if the count says more.
        int count = h.readUInt16() & 0xFFFF;
        boolean extendedForm = count == 0xFFFF;
        if (extendedForm)
            count = (int)h.readInt16();

        short prefixLen = h.readInt16();
        if (count == 0 && prefixLen > 0)
            count = 1;

        int eof = startPos + size;
        for (int i = 0; i < count && h.getBaseStream().getPosition() < eof; i++)
            readOne(h, extendedForm);
    }

    final void readAll(StreamReader h) throws Exception
    {
        // Same header as readEntries, but the extended count is 32 bits and no size limit guards
        // the loop.
        int count = h.readUInt16() & 0xFFFF;
        boolean extendedForm = count == 0xFFFF;
        if (extendedForm)
            count = h.readInt32();

        h.readInt16();

        for (int i = 0; i < count; i++)
            readOne(h, extendedForm);
    }

    private void readOne(StreamReader h, boolean extendedForm) throws Exception
    {
        // The short form's unsigned byte length allows at most 255 characters.
        int length = extendedForm ? (int)h.readInt16() : h.readByte() & 0xFF;
        String str = new String(NodeUtils.readChars(h, extendedForm, length));

        readEntry(str, h);
    }

    protected abstract void readEntry(String str, StreamReader h) throws Exception;

    final int writeEntries(StreamWriter h, boolean extendedForm) throws Exception
    {
        int count;
        // An empty table in short form writes nothing and returns 0. Otherwise the 0xFFFF marker
        // is always written, so readers always see the extended form; extendedForm only picks a
        // 32-bit count, as readAll expects, over a 16-bit one, as readEntries expects. The third
        // field is entryType, and the return value is the number of bytes written.
        if (((count = entryCount())) == 0 && !extendedForm)
            return 0;

        long startPos = h.getBaseStream().getPosition();
        h.writeInt16((short)0xFFFF);

        if (extendedForm)
            h.writeInt32(count);
        else
            h.writeUInt16((short)count);

        h.writeUInt16((short)entryType());

        writeEntryBody(h);

        return (int)(h.getBaseStream().getPosition() - startPos);
    }

    protected static void writeString(String s, StreamWriter h) throws Exception
    {
        NodeUtils.writeString(s, Integer.MAX_VALUE, h, true, false);
    }

    protected abstract int entryCount();
    protected abstract int entryType();
    protected abstract void writeEntryBody(StreamWriter h) throws Exception;
}
