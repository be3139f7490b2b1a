/*
 * Reads a plex of bookmark positions from the table stream at the header table reference and
 * returns the span between two consecutive positions by index. A trailer is present when the
 * position count equals 6 + 6 × itemCount + 2. The trailer adds no span, and without it the last
 * span ends one position earlier. writeItems writes positions only when there are more than six.
 */
package com.drarorel.tika.asp.words;

/**
 * 位置列表
 */
final class BookmarkRangeList extends RangeList
{
    /**
     * 创建一个新的范围列表
     */
    BookmarkRangeList()
    {
        super(0);
    }

    /**
     * 读取范围列表
     */
    BookmarkRangeList(DocumentModel document, com.drarorel.tika.asp.words.internal.BinaryReader table, int itemCount) throws Exception
    {
        this();

        // 读取项计数
        this.itemCount = itemCount;
        super.read(table, document.docInfo.headerTable);
    }

    /**
     * 写入所有范围
     */
    @Override
    final int writeItems(com.drarorel.tika.asp.words.internal.LittleEndianWriter table) throws Exception
    {
        // 仅在项数超过6时写入
        if (getPositionCount() > 6)
        {
            // Six or fewer positions write nothing and report length 0.
            return super.writeItems(table);
        }
        return 0;
    }

    /**
     * 读取位置范围
     */
    final TextSpan getRangeAt(int index)
    {
        return getRange(index);
    }

    /**
     * 获取范围
     */
    final TextSpan getRange(int index)
    {
        // 计算可用范围数
        int countTotal = getPositionCount() - 1;
        // Example: 10 positions without a trailer give 9 here, then 8 after the decrement in the
        // test below, so indices 0 to 8 are valid and 8 is the last span.
        if (hasTrailer())
        {
            countTotal--;
        }

        // 判断列表内范围
        if (index <= --countTotal)
        {
            // 根据索引返回范围
            TextSpan range = new TextSpan(getPositionAt(index), getPositionAt(index + 1));

            // 对于范围，修剪尾随元素
            if ((index == countTotal) && !hasTrailer())
            {
                // Example: last positions 40 and 50 give a span of 40 to 49.
                range.setEnd(range.getEnd() - 1);
            }

            return range;
        }

        // Any index past the last span gives null rather than an exception.
        return null;
    }

    /**
     * 判断表格尾部是否存在
     */
    private boolean hasTrailer()
    {
        // 检查所有项
        int expected = 6 + itemCount * 6 + 1 + 1;
        return (expected == getPositionCount());
    }

    /**
     * 项数
     */
    private int itemCount;

    /**
     * 启用调试
     */
    private static boolean debugEnabled = false;
}
