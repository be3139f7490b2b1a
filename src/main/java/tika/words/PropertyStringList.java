/*
 * Reads and writes a string table whose entries are a string plus a two-byte field; reading drops
 * the field and writing puts 0 there. getStrings returns the held items object itself, so edits
 * made through it change what writeEntries later emits.
 */
package tika.words;

/**
 * 从文档流读取并写出的字符串列表.
 */
final class PropertyStringList extends PropertyListBase
{
    @Override
    protected final void readEntry(String s, StreamReader h) throws Exception
    {
        items.add(s);

        h.readUInt16();
    }

    final void readRange(StreamReader h, IntPair3 range) throws Exception
    {
        // range.first is the start offset and range.second the byte size, which also bounds the
        // read.
        readEntries(h, range.first, range.second);
    }

    final ParagraphState getStrings()
    {
        return items;
    }

    @Override
    protected final int entryCount()
    {
        return items.getCount();
    }

    @Override
    protected final int entryType()
    {
        return 0x02;
    }

    @Override
    protected final void writeEntryBody(StreamWriter h) throws Exception
    {
        for (int i = 0; i < items.getCount(); i++)
        {
            String text = items.get(i);

            NodeUtils.writeString(text, Integer.MAX_VALUE, h, true,
                false);

            h.writeUInt16((short)0);
        }
    }

    private ParagraphState items = new ParagraphState();
}
