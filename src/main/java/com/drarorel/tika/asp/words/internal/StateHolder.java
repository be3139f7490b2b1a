/*
 * Holds a set of pending objects and a flag that markFlagSet turns on and nothing here turns off.
 */
package com.drarorel.tika.asp.words.internal;

final class StateHolder
{
    final ObjectSet<Object> getPending()
    {
        return this.pending;
    }

    final boolean isFlagSet()
    {
        return this.flag;
    }

    final void markFlagSet(final boolean toKeep)
    {
        this.flag = true;
    }

    private ObjectSet<Object> pending = new ObjectSet<>();

    private boolean flag;
}
