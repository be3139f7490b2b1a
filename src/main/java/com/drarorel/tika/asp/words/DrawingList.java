package com.drarorel.tika.asp.words;

/**
 * 附属数据
 */
final class DrawingList extends ObjectList<ExtData>
{
    /**
     * 创建新的附属数据列表
     */
    DrawingList()
    {
        super(12);
    }

    /**
     * 读取已有数据
     */
    DrawingList(DocumentModel document, com.drarorel.tika.asp.words.internal.BinaryReader reader, com.drarorel.tika.asp.words.internal.BinaryReader newRecords) throws Exception
    {
        // 初始化
        this();
        this.stream = reader;
        // stream must be set before reading, because readEntry seeks in it for extra data.
        read(newRecords, document.docInfo.slot1P);

        // 删除任何重复项
        removeDuplicates();
    }

    /**
     * 读取附加记录
     */
    @Override
    protected final ListEntry readEntry(com.drarorel.tika.asp.words.internal.BinaryReader newRecords) throws Exception
    {
        // 读取此项
        ExtData ypu = new ExtData(newRecords);

        // 读取所有属性
        if ((ypu.firstInt & 0xFFFFFFFFL) != 0xFFFFFFFFL)
        {
            // 保存当前位置
            long oldOffset = this.stream.getBaseStream().position();

            // 读取项
            this.stream.getBaseStream().seek((long) ypu.firstInt & 0xFFFFFFFFL, 0);

            // 读取所有属性
            ypu.extra = LengthPrefixedBytes.read(this.stream, false);

            // 重置流
            this.stream.getBaseStream().setPosition(oldOffset);
        }

        // An all-ones firstInt marks no extra data; otherwise it is an unsigned offset into
        // stream, whose position is restored afterwards.
        return ypu;
    }

    /**
     * 写入表格项
     */
    final void writeExtraData(com.drarorel.tika.asp.words.internal.LittleEndianWriter document) throws Exception
    {
        ExtData value;

        // 写入所有值
        for (int i = 0; i < getCount(); i++)
        {
            // 获取值
            value = get(i);
            // secondInt is always all ones; firstInt gets the extra data's offset, or all ones
            // when it is empty, matching the marker readEntry checks.
            value.secondInt = 0xFFFFFFFF;
            if (value.extra.getData().length > 0)
            {
                value.firstInt = (int) document.getBaseStream().position();
                value.extra.writeTo(document, false);
            }
            else
            {
                value.firstInt = 0xFFFFFFFF;
            }
        }
    }

    /**
     * 删除重复项
     */
    private void removeDuplicates()
    {
        // When two adjacent positions match, item i is removed and i is not advanced, so a run of
        // equal positions collapses to one.
        for (int i = 0; i < getPositionCount() - 1; )
        {
            if (getPositionAt(i) == getPositionAt(i + 1))
            {
                removeAt(i);
            }
            else
            {
                i++;
            }
        }
    }

    /**
     * 附加数据所在的流
     */
    private com.drarorel.tika.asp.words.internal.BinaryReader stream;

    /**
     * 启用调试程序
     */
    private static boolean debugEnabled = false;
}
