package com.drarorel.tika.asp.words;

/**
 * 特征文本列表
 */
final class ElementList extends ObjectList<CharacterGrpprl>
{
    /**
     * 创建新列表
     */
    ElementList()
    {
        // Passes 0 to ObjectList, as NumberingList does; DrawingList passes 12.
        super(0);
    }
}
