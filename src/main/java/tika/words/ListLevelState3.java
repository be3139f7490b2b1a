/*
 * Holds the numbering state of one list nesting level: its level number, restart flag, list level,
 * marker style, list identifier, start value and count of items written so far. The level number
 * and restart flag are fixed at construction, and every other field has a plain setter.
 */
package tika.words;

final class ListLevelState3
{
    private boolean restart;
    private ListLevel listLevel;
    private int levelNumber;
    private int startValue;
    private ListMarkerType listStyle;
    private int listId;
    private int itemCount;
    private boolean listItem;

    ListLevelState3(int level, boolean restart)
    {
        this.levelNumber = level;
        this.restart = restart;
        // Numbering starts at 1 unless setStartValue overrides it.
        startValue = 1;
        listId = 0;
    }

    final boolean isRestart()
    {
        return restart;
    }

    final ListLevel getListLevel()
    {
        return listLevel;
    }

    final void setListLevel(ListLevel value)
    {
        listLevel = value;
    }

    final int getListLevelNumber()
    {
        return levelNumber;
    }

    final void setStartValue(int value)
    {
        startValue = value;
    }

    /**
     * With start value 3 and two items this gives 3 + 2 - 1 = 4, and with no items it is one below
     * the start value.
     */
    final int getLastNumber()
    {
        return this.startValue + itemCount - 1;
    }

    final ListMarkerType getListStyle()
    {
        return listStyle;
    }

    final void setListStyle(ListMarkerType value)
    {
        listStyle = value;
    }

    final int getListId()
    {
        return listId;
    }

    final void setListId(int value)
    {
        listId = value;
    }

    final int getItemCount()
    {
        return itemCount;
    }

    final void setItemCount(int value)
    {
        itemCount = value;
    }

    final boolean isListItem()
    {
        return listItem;
    }

    final void setListItem(boolean value)
    {
        listItem = value;
    }
}
