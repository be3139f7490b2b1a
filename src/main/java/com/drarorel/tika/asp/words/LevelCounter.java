/*
 * Holds a signed level whose base is 1 when ascending and -1 otherwise.
 */
package com.drarorel.tika.asp.words;

/**
 * Used to keep track of level counter values.
 */
final class LevelCounter
{
    private boolean ascending;
    private int level;

    LevelCounter(boolean ascending, boolean moveToBase)
    {
        this.ascending = ascending;
        this.level = moveToBase ? getBase() : 0;
    }

    final boolean increment()
    {
        // Ascending from 0, the first increment reaches 1 and returns true.
        return ++this.level == (this.ascending ? 1 : 0);
    }

    final boolean decrement()
    {
        return --this.level == (this.ascending ? 0 : -1);
    }

    final boolean isAtBase()
    {
        return this.level == getBase();
    }

    private int getBase()
    {
        return this.ascending ? 1 : -1;
    }
}
