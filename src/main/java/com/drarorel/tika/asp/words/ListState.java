/*
 * Pairs a document List with one ListLevelState for each of its nine levels, together with the
 * level number the node was created at. advanceTo updates the counters when an item is added at a
 * given level.
 */
package com.drarorel.tika.asp.words;

final class ListState
{
    private List list;
    private int levelNumber;
    private ListLevelState[] levels;

    ListState(List list, int levelNumber)
    {
        ListLevel.isValidLevel(levelNumber);
        this.list = list;
        this.levelNumber = levelNumber;
        this.levels = new ListLevelState[9];
        // Wraps the first nine ListLevels of the list, so the list must have at least nine.
        for (int i = 0; i < 9; i++)
            this.levels[i] = new ListLevelState(this.list.getListLevels().get(i));
    }

    final void advanceTo(int newLevelNumber)
    {
        ListLevel.isValidLevel(newLevelNumber);
        // Outer levels that were never counted start at their first number.
        for (int i = 0; i < newLevelNumber; i++)
        {
            ListLevelState lvl = getLevel(i);
            if (!lvl.hasCounter()) {
                lvl.incrementCounter();
            }
        }
        // Example: counters [1, 0, 3] and advanceTo(1). Level 0 was already counted and stays 1,
        // level 1 becomes 1, and level 2 and deeper reset to 0.
        getLevel(newLevelNumber).incrementCounter();
        // Deeper levels restart, so the next item below this one numbers from its start again.
        for (int i = newLevelNumber + 1; i < 9; i++)
        {
            getLevel(i).resetCounter();
        }
    }

    final ListLevelState getLevel(int levelNumber)
    {
        ListLevel.isValidLevel(levelNumber);
        return this.levels[levelNumber];
    }

    final List getList()
    {
        return this.list;
    }

    final int getLevelNumber()
    {
        return this.levelNumber;
    }
}
