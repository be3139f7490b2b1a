/*
 * Holds a transform given at construction alongside an owner polygon, which stays null until
 * setOwner assigns one; the setter may replace it later.
 */
package com.drarorel.tika.asp.words;

/**
 * Pairs a transform with an optional owner polygon.
 */
final class StateHolder
{
    /**
     * Assigned only in the constructor; no method of this class replaces it.
     */
    private com.drarorel.tika.asp.words.internal.Transform settings;
    private WrapPoints owner;

    StateHolder(com.drarorel.tika.asp.words.internal.Transform settings)
    {
        this.settings = settings;
    }

    final com.drarorel.tika.asp.words.internal.Transform getSettings()
    {
        return settings;
    }

    final WrapPoints getOwner()
    {
        return owner;
    }

    final void setOwner(WrapPoints value)
    {
        owner = value;
    }
}
