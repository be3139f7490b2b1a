package com.drarorel.tika.asp.words;

/**
 * 自动文本列表
 */
final class NumberingList extends ObjectList<ParagraphGrpprl>
{
    /**
     * 创建新列表
     */
    NumberingList()
    {
        // Passes 0 to ObjectList, the same as ElementList.
        super(0);
    }
}
