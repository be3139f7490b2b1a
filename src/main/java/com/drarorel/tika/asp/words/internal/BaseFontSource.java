/*
 * Abstract font source whose getPriorityInternal reports a private priority field that starts at
 * zero and is never assigned here.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class BaseFontSource implements FontSource
{
    protected BaseFontSource()
    {
        this(0);
    }

    private BaseFontSource(int value)
    {
    }

    @Override
    public int getPriorityInternal()
    {
        return this.priority;
    }

    private int priority = 0;
}
