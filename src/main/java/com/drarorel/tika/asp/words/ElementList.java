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

    /**
     * Adds the run of text from firstFc to limitFc with its character properties, read from an
     * FKP page. The runs of the pages follow each other.
     */
    final void addRecord(int firstFc, int limitFc, LengthPrefixedBytes grpprl)
    {
        add(firstFc, limitFc, new CharacterGrpprl(grpprl.getData()));
    }

    /**
     * True when the list holds at least one run and a position closes each run, so a position
     * can be looked up in it.
     */
    final boolean isValid()
    {
        return getCount() > 0 && getPositionCount() == getCount() + 1;
    }

    /**
     * Turns the character positions of the story into file positions: two bytes per character
     * from delta, as NumberingList.shiftPositions does.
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
            add((positions[i] << 1) + delta, i < itemCount ? items[i] : null);
    }
}
