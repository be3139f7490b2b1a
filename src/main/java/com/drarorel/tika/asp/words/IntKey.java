/*
 * Wraps an int model id. equals compares the stored int and matches only other IntKey instances,
 * and the hash is the int itself, so two keys holding 7 meet in a map.
 */
package com.drarorel.tika.asp.words;

/**
 * A diagram model id that is a number.
 */
final class IntKey extends Key
{
    IntKey(int value)
    {
        this.value = value;
    }

    final int getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof IntKey && ((IntKey) obj).value == value;
    }

    @Override
    public int hashCode()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return Integer.toString(value);
    }

    private final int value;
}
