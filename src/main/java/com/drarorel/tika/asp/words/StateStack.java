/*
 * Holds a value in two phases. setLevel only stages a level and marks it dirty, and getLevel keeps
 * returning the old level until ensureUpdated copies the staged one over. Example: after
 * setLevel(3), getLevel is still -1 until ensureUpdated runs, then 3; a second ensureUpdated
 * changes nothing.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout tracker of a LayoutIndexer: the style level the layout nodes ask for (LayoutTreeNode's
 * setStyleIndex / resetStyle) is recorded here as pending, and becomes the current level once
 * ensureUpdated runs, before layout nodes are inspected (NodeLocator.findOwner).
 */
final class StateStack
{
    /**
     * Records level as the level to apply at the next update.
     */
    final void setLevel(int level)
    {
        pendingLevel = level;
        dirty = true;
    }

    /**
     * Drops the pending and the current level: the tracker starts over with no level.
     */
    final void clear()
    {
        // Clearing the staged level as well means a later ensureUpdated cannot bring it back.
        pendingLevel = -1;
        level = -1;
        dirty = false;
    }

    /**
     * Applies the pending level, if one was set since the last update.
     */
    final void ensureUpdated()
    {
        if (dirty)
        {
            level = pendingLevel;
            dirty = false;
        }
    }

    /**
     * The level applied by the last update, -1 when none has been applied.
     */
    final int getLevel()
    {
        return level;
    }

    /**
     * True when a level was set that the next ensureUpdated has still to apply.
     */
    final boolean isDirty()
    {
        return dirty;
    }

    private int pendingLevel = -1;
    private int level = -1;
    private boolean dirty;
}
