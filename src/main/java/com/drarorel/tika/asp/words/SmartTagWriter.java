/*
 * Reads, builds, merges and writes smart tag data for a document. Four parts sit in the table
 * stream under checkerInfo groups seven, eight, ten and eleven: the tag id list, the block plex
 * (tagBlocks), the range plex (tagRanges), and an area of URI resources, a string table and one
 * property entry per tag. Property keys and values are string table indices. addSmartTag and
 * linkSmartTag fill these while a document is built, addRanges closes both plexes and counts
 * overlaps, and write stores each part's offset and byte length back into the groups.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 智能标签处理机
 */
final class SmartTagWriter
{
    /**
     * 生成新对象
     */
    SmartTagWriter()
    {
    }

    /**
     * 读取已有数据
     *
     * @param document 文档
     * @param table    表格
     */
    SmartTagWriter(DocumentModel document, com.drarorel.tika.asp.words.internal.BinaryReader table, IWarningCallback warningCallback) throws Exception
    {
        PartRef partRef;

        // 判断智能标签存在
        partRef = document.checkerInfo.seventhGroup;
        // A zero length in group seven means no smart tags: every list stays empty and
        // warningCallback stays null.
        if (partRef.second == 0)
        {
            return;
        }

        // 初始化
        this.warningCallback = warningCallback;

        // 读取所有数据
        readIds(table, document.checkerInfo.seventhGroup);
        this.tagBlocks.read(table, document.checkerInfo.eighthGroup);
        this.tagIds.getCount();
        this.tagBlocks.getCount();

        this.tagRanges.read(table, document.checkerInfo.tenthGroup);
        this.tagIds.getCount();
        this.tagRanges.getCount();

        // readTables must follow readIds, because readTags reads exactly one entry for each id
        // already read.
        readTables(table, document.checkerInfo.eleventhGroup);
    }

    /**
     * 读取标识符列表
     */
    private void readIds(com.drarorel.tika.asp.words.internal.BinaryReader table, PartRef partRef) throws Exception
    {
        // 判断存在
        if (partRef.second == 0)
        {
            return;
        }

        // 初始化
        table.getBaseStream().setPosition(partRef.first);

        // Header: a 16-bit word, the row count and another 16-bit word, matching the 0xFFFF, count
        // and 0 that writeIds writes; a negative count reads no rows.
        table.readUInt16();
        short cRow = table.readInt16();
        table.readInt16();

        // 读取标识
        for (int i = 0; i < cRow; i++)
        {
            // Each row is 14 bytes: a 16-bit word, the tag id and two ints; only the id is kept.
            table.readInt16();
            int tagId = table.readInt32();
            this.tagIds.add(tagId);
            table.readInt32();
            table.readInt32();
        }
    }

    /**
     * 读取描述表格
     */
    private void readTables(com.drarorel.tika.asp.words.internal.BinaryReader table, PartRef partRef) throws Exception
    {
        // 判断存在
        if (partRef.second == 0)
        {
            return;
        }

        // 初始化
        table.getBaseStream().setPosition(partRef.first);

        // 读取所有区域
        readResources(table);
        // The three areas lie back to back with no offsets between them, so they can only be read
        // in this order.
        readStringTable(table);
        readTags(table);
    }

    /**
     * 读取资源列表
     */
    private void readResources(com.drarorel.tika.asp.words.internal.BinaryReader table) throws Exception
    {
        int count = table.readInt32();
        for (int i = 0; i < count; i++)
        {
            UriEntry uri = new UriEntry(table);
            // Resources are stored under their own id, not by their position in the stream.
            this.tagElements.set(uri.id, uri);
        }
    }

    /**
     * 读取字符串表
     */
    private void readStringTable(com.drarorel.tika.asp.words.internal.BinaryReader table) throws Exception
    {
        // 跳过表头
        table.readUInt16();
        // Skips the header words that writeStringTable writes as 0x000C and 0x0100, and the zero
        // int before the string count.
        table.readUInt16();
        table.readInt32();
        int cnt = table.readInt32();

        for (int i = 0; i < cnt; i++)
        {
            String si = NodeUtils.readString(table, true, false);
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.stringTable, si);
        }
    }

    /**
     * 读取标签列表
     */
    private void readTags(com.drarorel.tika.asp.words.internal.BinaryReader table) throws Exception
    {
        // The tag area has no count of its own; the number of ids read earlier decides how many
        // entries follow.
        int count = this.tagIds.getCount();
        for (int i = 0; i < count; i++)
        {
            SmartTagEntry newTag = new SmartTagEntry(table);
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.tagValues, newTag);
        }
    }

    /**
     * 写入文档
     */
    final void write(DocumentModel document, com.drarorel.tika.asp.words.internal.LittleEndianWriter table) throws Exception
    {
        // 写入标识符
        document.checkerInfo.seventhGroup.first = (int) table.getBaseStream().position();
        // Each group gets the stream offset before its part and the byte length that part reports;
        // writeIds and writeTables report 0 when they have nothing.
        document.checkerInfo.seventhGroup.second = writeIds(table);

        // 写入标识范围
        document.checkerInfo.eighthGroup.first = (int) table.getBaseStream().position();
        document.checkerInfo.eighthGroup.second = this.tagBlocks.writeItems(table);

        // 写入标识
        document.checkerInfo.tenthGroup.first = (int) table.getBaseStream().position();
        document.checkerInfo.tenthGroup.second = this.tagRanges.writeItems(table);

        // 写入表格
        document.checkerInfo.eleventhGroup.first = (int) table.getBaseStream().position();
        document.checkerInfo.eleventhGroup.second = writeTables(table);
    }

    /**
     * 写入标识符
     */
    private int writeIds(com.drarorel.tika.asp.words.internal.LittleEndianWriter table) throws Exception
    {
        // 检查数量
        if (this.tagIds.getCount() == 0)
        {
            // With no ids, nothing is written and group seven gets length 0, which the reading
            // constructor treats as no smart tags.
            return 0;
        }

        // 初始化
        int start = (int) table.getBaseStream().position();

        // 写入
        table.writeShort((short) 0xFFFFFFFF);
        table.writeShort((short) this.tagIds.getCount());
        table.writeShort((short) 0);

        // 写入各标识符
        for (int i = 0; i < this.tagIds.getCount(); i++)
        {
            // Rows follow the 14-byte layout readIds expects: the word 6, the id, then two zero
            // ints.
            table.writeShort((short) 6);
            table.writeInt(this.tagIds.get(i));
            table.writeInt(0);
            table.writeInt(0);
        }

        // 计算字节数
        return (int) table.getBaseStream().position() - start;
    }

    /**
     * 写入表格
     */
    private int writeTables(com.drarorel.tika.asp.words.internal.LittleEndianWriter table) throws Exception
    {
        // 判断智能标签是否存在
        if (this.tagElements.getCount() == 0)
        {
            // Without resources the whole tables area is omitted and reports length 0.
            return 0;
        }

        // 初始化
        int start;

        start = (int) table.getBaseStream().position();

        // 写入字符串和新的资源集合
        writeResources(table);
        // Strings are re-indexed before the string table and tags are written, so the indices in
        // each written tag point into the sorted table.
        resolveStrings();

        // 写入字符串表
        writeStringTable(table);

        // 写入标签列表
        writeTags(table);

        // 计算和返回字节
        return (int) table.getBaseStream().position() - start;
    }

    /**
     * 解析字符串
     */
    private void resolveStrings()
    {
        // 声明变量
        int keyIndex, valueIndex;
        String key, value;
        ArrayList<String> newStringTable;

        // 创建新表格
        newStringTable = com.drarorel.tika.asp.words.internal.NodeUtils.copyOf(this.stringTable);
        // Every key and value index is mapped from the old table to the sorted copy; e.g. table
        // [b, a] with a key at 0 ("b") becomes [a, b] with the key at 1. Duplicate strings map to
        // their first match.
        java.util.Collections.sort(newStringTable);

        for (SmartTagEntry tag : this.tagValues)
        {
            for (int i = 0; i < tag.keys.length; i++)
            {
                // 根据标识读取字符
                key = this.stringTable.get(tag.keys[i]);
                value = this.stringTable.get(tag.values[i]);

                // 搜索字符串
                keyIndex = newStringTable.indexOf(key);
                valueIndex = newStringTable.indexOf(value);

                // 赋值
                tag.keys[i] = keyIndex;
                tag.values[i] = valueIndex;
            }
        }

        // The old table is replaced only after the loop, because the loop still looks up the old
        // indices in it.
        this.stringTable = newStringTable;
    }

    /**
     * 写入资源
     */
    private void writeResources(com.drarorel.tika.asp.words.internal.LittleEndianWriter table) throws Exception
    {
        // 写入大小
        table.writeInt(this.tagElements.getCount());

        // 写入列表
        for (UriEntry uri : this.tagElements.values())
        {
            uri.writeTo(table);
        }
    }

    /**
     * 写入字符串表
     */
    private void writeStringTable(com.drarorel.tika.asp.words.internal.LittleEndianWriter table) throws Exception
    {
        // 写入字头
        table.writeShort((short) 0x000C);
        table.writeShort((short) 0x0100);

        // 写入终结
        table.writeInt(0);

        // 写入字符串个数
        table.writeInt(this.stringTable.size());

        // 写入字符
        for (String string : this.stringTable)
        {
            NodeUtils.writeString(string, Integer.MAX_VALUE, table, true, false);
        }
    }

    /**
     * 写入标签列表
     */
    private void writeTags(com.drarorel.tika.asp.words.internal.LittleEndianWriter table) throws Exception
    {
        for (SmartTagEntry tag : this.tagValues)
        {
            // Tags are written in list order, the order in which readTags rebuilds them.
            tag.writeTo(table);
        }
    }

    /**
     * 添加智能标签
     */
    final void addSmartTag(int cp, SmartTag tag)
    {
        // 进行基本操作
        this.tagIds.add(1001 + this.tagIds.getCount());
        // The new id is 1001 plus the previous id count (the third tag gets 1003). The block is
        // inserted at cp, and tagList remembers the block index so linkSmartTag can find it.
        int index = this.tagBlocks.insert(cp, new RunInfo());
        this.tagList.set(tag, index);

        // 寻找资源标识
        UriEntry uri = findOrAddElement(tag.getUri(), tag.getElement());

        // 添加对象
        SmartTagEntry newTag = new SmartTagEntry(uri.id, tag.getProperties().getCount());
        // The entry is sized by the property count and then filled with string indices shared
        // through addString.
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.tagValues, newTag);

        // 添加属性
        int index2 = 0;
        for (CustomXmlProperty property : tag.getProperties())
        {
            newTag.keys[index2] = addString(property.getName());
            newTag.values[index2] = addString(property.getValue());
            index2++;
        }
    }

    /**
     * 链接智能标签
     */
    final void linkSmartTag(int cp, SmartTag tag)
    {
        // 检查智能标签是否存在
        int tagId = this.tagList.get(tag);
        // A tag never passed to addSmartTag has no block index and is rejected.
        if (com.drarorel.tika.asp.words.internal.IndexedList.isMissing(tagId))
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: smartTag");
        }

        // 查找新索引
        BlockInfo block = new BlockInfo();
        block.first = tagId;
        int rangeId = this.tagRanges.insert(cp, block);

        // 设置引用
        RunInfo run = this.tagBlocks.get(tagId);
        // The range item points to the block index and the block now holds the range index, so
        // each block and range point at each other.
        run.first = rangeId;
    }

    /**
     * 合并智能标签
     */
    final void merge(SmartTagWriter otherWriter, int baseCp)
    {
        // 声明变量
        int tagId, run;
        BlockInfo runItem;

        // 复制运行块对象
        tagId = this.tagIds.getCount();
        // Copied ids and block-to-range links are offset by this writer's previous id count, and
        // positions by baseCp. Example: with 3 ids already here, a copied block linked to range 0
        // links to 3, and a block at 5 with baseCp 100 moves to 105.
        for (int i = 0; i < otherWriter.tagBlocks.getCount(); i++)
        {
            // 复制标识
            this.tagIds.add(tagId + otherWriter.getTagId(i));

            // 复制引用
            RunInfo blockItem = otherWriter.tagBlocks.get(i);
            blockItem.first = tagId + blockItem.first;
            run = otherWriter.tagBlocks.getPositionAt(i);
            this.tagBlocks.insert(baseCp + run, blockItem);

            // 布置资源
            SmartTagEntry tag = otherWriter.getTagValue(i);
            // A block with no matching tag entry keeps its id and block, but no entry is copied
            // for it; getTagValue has already warned.
            if (tag == null)
            {
                continue;
            }
            UriEntry res = otherWriter.getElement(tag.type);
            // The resource is matched here by uri and element, and the tag's type becomes the
            // local id.
            tag.type = findOrAddElement(res.uri, res.tag).id;
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.tagValues, tag);

            // 复制标签属性
            for (int j = 0; j < tag.keys.length; j++)
            {
                // Property strings are added again so their indices point into this writer's
                // string table; an index outside the other table reads as an empty string.
                String key = otherWriter.getString(tag.keys[j]);
                tag.keys[j] = addString(key);
                String value = otherWriter.getString(tag.values[j]);
                tag.values[j] = addString(value);
            }
        }

        // 复制运行范围
        for (int i = 0; i < otherWriter.tagRanges.getCount(); i++)
        {
            // 复制引用
            runItem = otherWriter.tagRanges.get(i);
            runItem.first = tagId + runItem.first;
            run = otherWriter.tagRanges.getPositionAt(i);
            // Ranges shift by baseCp, and their link back to the block is offset by the same id
            // count.
            this.tagRanges.insert(baseCp + run, runItem);
        }
    }

    /**
     * 查找或添加资源
     *
     * @param uri   类型
     * @param value 值
     */
    private UriEntry findOrAddElement(String uri, String value)
    {
        // 声明变量
        String altName;
        UriEntry res;

        // 尝试寻找名称
        altName = uri + value;
        // The cache key is uri followed by value, e.g. "u" and "x" give "ux"; new resource ids
        // count up from 1 in creation order.
        res = com.drarorel.tika.asp.words.internal.NodeUtils.getValue(this.tagCache, altName);
        if (res == null)
        {
            // 构造新标识
            res = new UriEntry(this.tagElements.getCount() + 1, uri, value);

            // 添加标识
            this.tagElements.add(res.id, res);
            com.drarorel.tika.asp.words.internal.NodeUtils.putValue(this.tagCache, altName, res);
        }

        return res;
    }

    /**
     * 添加智能标签字符串
     */
    private int addString(String text)
    {
        // 寻找字符已经存在
        int strIndex = this.stringIndex.get(text);

        // Equal strings share one index; a new string goes at the end of the table.
        if (!com.drarorel.tika.asp.words.internal.IdMap.isMissing(strIndex))
        {
            return strIndex;
        }

        // 如果不存在，则添加
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.stringTable, text);
        strIndex = this.stringTable.size() - 1;
        this.stringIndex.add(text, strIndex);
        return strIndex;
    }

    /**
     * 写入标识
     */
    final void addRanges(int cp)
    {
        // 检查数目
        if (this.tagIds.getCount() == 0)
        {
            // With no tags, neither plex gets a closing position.
            return;
        }

        // 添加项
        this.tagBlocks.add(cp);
        // cp closes both plexes before the overlap counts, which read positions by index.
        this.tagRanges.add(cp);

        // 在所有值结束时进行计算
        countBlockOverlaps();
        countRangeOverlaps();
    }

    /**
     * 重复计数
     */
    private void countBlockOverlaps()
    {
        // 声明变量
        RunInfo run;
        TextSpan span;
        int count, start;

        // 检查所有元素
        count = this.tagBlocks.getCount();
        for (int i = 0; i < count; i++)
        {
            // 计算区域
            start = this.tagBlocks.getPositionAt(i);

            // 计算重复项
            run = this.tagBlocks.get(i);
            // run.third counts the spans from block position j to range position j that are empty
            // or contain this block's start. The scan stops after the first span starting past
            // that point, and that span is still tested.
            run.third = 0;
            for (int j = 0; j < count; j++)
            {
                // 计算范围
                span = new TextSpan(this.tagBlocks.getPositionAt(j), this.tagRanges.getPositionAt(j));

                // 计数
                if (span.isEmpty() || span.contains(start))
                {
                    run.third++;
                }

                // 结束运行
                if (span.getStart() > start)
                {
                    break;
                }
            }
        }
    }

    /**
     * 重复范围计数
     */
    private void countRangeOverlaps()
    {
        // 声明变量
        BlockInfo run;
        TextSpan span;
        int count, start;

        // 检查所有元素
        count = this.tagRanges.getCount();
        for (int i = 0; i < count; i++)
        {
            // 计算范围
            start = this.tagRanges.getPositionAt(i);

            // 计算重复
            run = this.tagRanges.get(i);
            // run.second counts only non-empty spans that contain this range's position, using the
            // same spans and the same early stop as the block count.
            run.second = 0;
            for (int j = 0; j < count; j++)
            {
                // 计算范围
                span = new TextSpan(this.tagBlocks.getPositionAt(j), this.tagRanges.getPositionAt(j));

                // 计数
                if (!span.isEmpty() && span.contains(start))
                {
                    run.second++;
                }

                // 结束运行
                if (span.getStart() > start)
                {
                    break;
                }
            }
        }
    }

    /**
     * 获取父标识
     */
    private int getTagId(int index)
    {
        return this.tagIds.get(index);
    }

    /**
     * 获取标签表格
     */
    final SmartTagEntry getTagValue(int index)
    {
        if (index >= this.tagValues.size())
        {
            // An index past the tag entry list warns with code 10 and gives null, which merge
            // skips.
            NodeUtils.warn(this.warningCallback, 10, "Invalid smart tag at index {0}, removed.", Integer.valueOf(index));
            return null;
        }

        return this.tagValues.get(index);
    }

    /**
     * 获取资源
     */
    final UriEntry getElement(int index)
    {
        return this.tagElements.get(index);
    }

    /**
     * 获取字符串
     */
    final String getString(int index)
    {
        if (index >= 0 && index < this.stringTable.size())
        {
            return this.stringTable.get(index);
        }

        // Indices out of range, negative ones included, give an empty string instead of throwing.
        return "";
    }

    /**
     * 获取范围表格
     */
    final BlockList getRanges()
    {
        return this.tagRanges;
    }

    /**
     * 获取运行表格
     */
    final RunList getBlocks()
    {
        return this.tagBlocks;
    }

    /**
     * 所有智能标签的标识
     */
    private com.drarorel.tika.asp.words.internal.IntList2 tagIds = new com.drarorel.tika.asp.words.internal.IntList2();

    /**
     * 智能标签块表格
     */
    private RunList tagBlocks = new RunList();

    /**
     * 智能标签范围表格
     */
    private BlockList tagRanges = new BlockList();

    /**
     * 特征资源标识表格
     */
    private com.drarorel.tika.asp.words.internal.IdMap2<UriEntry> tagElements = new com.drarorel.tika.asp.words.internal.IdMap2<UriEntry>();

    /**
     * 字符串表格
     */
    private ArrayList<String> stringTable = new ArrayList<String>();

    /**
     * 智能标签列表
     */
    private ArrayList<SmartTagEntry> tagValues = new ArrayList<SmartTagEntry>();

    /**
     * 智能标签列表
     */
    private com.drarorel.tika.asp.words.internal.IndexedList<SmartTag> tagList = new com.drarorel.tika.asp.words.internal.IndexedList<SmartTag>();

    /**
     * 用于资源创建和重复使用的缓存
     */
    private HashMap<String, UriEntry> tagCache = new HashMap<String, UriEntry>();

    /**
     * 字符索引
     */
    private com.drarorel.tika.asp.words.internal.IdMap stringIndex = new com.drarorel.tika.asp.words.internal.IdMap();

    /**
     * 警告处理程序
     */
    private IWarningCallback warningCallback;

    /**
     * 是否启用调试
     */
    private static boolean debugEnabled = false;
}
