/*
 * Holds two objects and a flag for a template tag. of places the same object in both slots, the
 * copy constructor duplicates all three values, and valuesEqual compares the two slots through
 * NodeUtils.objectsEqual.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The values a template tag works on: the first and second object and a flag. A copy takes over
 * all three.
 */
final class Scope
{
    /**
     * Both slots hold the same reference, so valuesEqual first compares an object with itself.
     */
    static Scope of(Object both)
    {
        return new Scope(both, both);
    }

    Scope() { }

    /**
     * The second slot stays null and the flag stays false.
     */
    Scope(Object first)
    {
        this.first = first;
    }

    private Scope(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * References are copied, not the objects they point to, so the copy and the source share first
     * and second.
     */
    Scope(Scope source)
    {
        this.first = source.first;
        this.second = source.second;
        this.flag = source.flag;
    }

    public final Object getValueObject()
    {
        return first;
    }

    final void setFirst(Object value)
    {
        first = value;
    }

    public final Object getValueRaw()
    {
        return second;
    }

    final void setSecond(Object value)
    {
        second = value;
    }

    public final boolean hasValue()
    {
        return flag;
    }

    final void setFlag(boolean value)
    {
        flag = value;
    }

    /**
     * Ends the statement of this scope (FinishNode): the flag is set, so hasValue reports it.
     */
    final void finish()
    {
        // Within this class, only setFlag(false) can clear the flag again.
        flag = true;
    }

    final boolean valuesEqual()
    {
        return NodeUtils.objectsEqual(first, second);
    }

    /**
     The first object.
     */
    private Object first;
    /**
     The second object.
     */
    private Object second;
    /**
     The flag.
     */
    private boolean flag;
}
