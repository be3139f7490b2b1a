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

    /**
     * Turns the character positions of the story into file positions: two bytes per character
     * from delta, e.g. position 10 with delta 2048 becomes 2068. The plex is rebuilt with the same
     * items, the trailing position (n + 1 positions for n items) without one.
     */
    final void shiftPositions(int delta)
    {
        int positionCount = getPositionCount();
        int itemCount = getCount();
        int[] positions = new int[positionCount];
        Object[] items = new Object[itemCount];
        for (int i = 0; i < positionCount; i++)
            positions[i] = getPositionAt(i);
        for (int i = 0; i < itemCount; i++)
            items[i] = get2(i);

        clear();
        for (int i = 0; i < positionCount; i++)
        {
            if (i < itemCount)
                add((positions[i] << 1) + delta, items[i]);
            else
                add((positions[i] << 1) + delta);
        }
    }
}
