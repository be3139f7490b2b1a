/*
 * Immutable pair of two objects with value equality. equals accepts whatever NodeUtils.safeCast
 * turns into an ObjectPair and compares the two elements in order with NodeUtils.objectEquals,
 * while hashCode combines their hashes with XOR.
 */
package com.drarorel.tika.asp.words.internal;

public final class ObjectPair
{
    public ObjectPair(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }


    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        // Any object that safeCast does not turn into an ObjectPair yields null here, so equals
        // returns false.
        ObjectPair other = NodeUtils.safeCast(obj, ObjectPair.class);
        if (other == null)
            return false;
        return pairEquals(other);
    }


    private boolean pairEquals(ObjectPair other)
    {
        if (other == null)
            return false;

        // Elements are compared by position, so (a, b) does not equal (b, a), even though both
        // hash alike.
        return (NodeUtils.objectEquals(first, other.first) && NodeUtils.objectEquals(second, other.second));
    }


    /**
     * XOR makes swapped pairs hash alike, and a pair of equal elements hashes to 0. A null element
     * contributes 0.
     */
    @Override
    public final int hashCode()
    {
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }


    public final Object getFirst()
    {
        return first;
    }


    public final Object getSecond()
    {
        return second;
    }


    private Object first;
    private Object second;
}
