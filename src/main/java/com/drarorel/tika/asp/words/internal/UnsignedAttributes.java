/*
 * Adds no behaviour to AttributeValue; it gives the unsigned set its own type.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Collection;

/**
 * The attribute set a signer info carries beside its signed attributes: a set of Attribute values
 * in their order. It reads as an AttributeTable like any other attribute set.
 */
public final class UnsignedAttributes extends AttributeValue
{
    /** A set of the given attributes. */
    public UnsignedAttributes(Collection<? extends Attribute> attributes)
    {
        // The collection is passed on unchanged, and its order is the order kept.
        super(attributes);
    }
}
