/*
 * Declares equals, hashCode and toString abstract, so every subclass must supply value comparison
 * and hashing; map lookups of points and connections depend on these.
 */
package com.drarorel.tika.asp.words;

/**
 * Identifier of a point or connection of a diagram data model. A model id is either a number
 * (IntKey) or any other text such as a GUID (ObjectKey); keys are compared by value, so they can
 * be looked up in maps.
 */
abstract class Key
{
    /**
     * Keys of the same kind holding the same value are equal.
     */
    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    /**
     * The id as written in the model.
     */
    @Override
    public abstract String toString();
}
