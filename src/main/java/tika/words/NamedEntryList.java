/*
 * Holds StyleRecord2 records keyed by styleId. Records come either from the stream, where each one
 * follows its name string, or from addEntry, which builds the id from the list position.
 * writeEntryBody emits each name and then its record, in the order readEntry reads them back.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

/**
 * 文档流中的命名对象的集合.
 */
final class NamedEntryList extends PropertyListBase
{
    /**
     * 获取具有提供的 ID的命名实体的名称,
     * 如果实体不存在则返回空字符串.
     */
    final String findByIndex(int id)
    {
        // Linear scan, so when ids repeat, the first record added wins.
        for (StyleRecord2 e : entries)
        {
            if (e.styleId == id)
                return e.styleName;
        }

        return "";
    }

    final int addEntry(int flags, String name)
    {
        StyleRecord2 entry = new StyleRecord2();
        // Flags fill the low four bits and the list position goes above them: flags 3 with two
        // existing entries gives 3 | (2 << 4) = 35. Flags of 16 or more overlap the position bits.
        entry.styleId = flags | (entries.size() << 4);
        entry.flagsA = 0xFF;
        entry.styleName = name;

        CollectionUtil.add(entries, entry);
        return entry.styleId;
    }

    @Override
    protected final void readEntry(String s, StreamReader h) throws Exception
    {
        StyleRecord2 entry = new StyleRecord2(s, h);
        CollectionUtil.add(entries, entry);
    }

    @Override
    protected final int entryCount()
    {
        return entries.size();
    }

    @Override
    protected final int entryType()
    {
        return 8;
    }

    @Override
    protected final void writeEntryBody(StreamWriter h) throws Exception
    {
        for (StyleRecord2 e : entries)
        {
            writeString(e.styleName, h);
            e.writeTo(h);
        }
    }

    private ArrayList<StyleRecord2> entries = new ArrayList<StyleRecord2>();
}
