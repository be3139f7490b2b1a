/*
 * Holds the level and optional first and last nodes of a list item, with a shared DEFAULT instance
 * at level 1 that has no nodes.
 */
package com.drarorel.tika.asp.words;

//<summary>
//List level and node range of a list item.
//</summary>
final class ListItemRange
{
    //Default range at level 1.
    private ListItemRange()
    {
        // Only the shared DEFAULT uses this constructor. The flag separates DEFAULT from an
        // explicit level 1 range.
        this(1);
        this.defaultFlag = true;
    }

    ListItemRange(int level)
    {
        this(level, null, null);
    }

    /**
     * Null first or last nodes are allowed; outside DEFAULT, ParagraphListItem replaces them with
     * the paragraph's first or last non-blank child.
     */
    ListItemRange(int level, Node firstChild, Node lastChild)
    {
        this.level = level;
        this.firstChild = firstChild;
        this.lastChild = lastChild;
    }

    final int getLevel()
    {
        return level;
    }

    final Node getFirstChild()
    {
        return firstChild;
    }

    final Node getLastChild()
    {
        return lastChild;
    }

    /**
     * True only for DEFAULT, because only the private constructor sets the flag; new
     * ListItemRange(1) reports false even though its level and nodes are the same.
     */
    final boolean isDefault()
    {
        return this.defaultFlag;
    }
    private int level;
    private Node firstChild;
    private Node lastChild;
    private boolean defaultFlag;
    //Shared default instance.
    static ListItemRange DEFAULT = new ListItemRange();
}
