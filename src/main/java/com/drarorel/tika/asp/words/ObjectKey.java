/*
 * Wraps a non-numeric string id so it can serve as a Key whose equality and hash come from the
 * string, letting keys built from equal text find the same map entry.
 */
package com.drarorel.tika.asp.words;

/**
 * A diagram model id that is text other than a number, such as a GUID.
 */
final class ObjectKey extends Key
{
    ObjectKey(String value)
    {
        this.value = value;
    }

    final String getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ObjectKey && ((ObjectKey) obj).value.equals(value);
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }

    @Override
    public String toString()
    {
        return value;
    }

    private final String value;
}
