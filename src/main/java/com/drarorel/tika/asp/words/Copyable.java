/*
 * Makes a shallow copy of itself through Object.clone; because the class implements Cloneable, the
 * checked exception is only rethrown as IllegalStateException.
 */
package com.drarorel.tika.asp.words;

// An object whose copy() returns a shallow clone.
final class Copyable implements Cloneable
{
    final Copyable copy()
    {
        return (Copyable) memberwiseClone();
    }

    private Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
