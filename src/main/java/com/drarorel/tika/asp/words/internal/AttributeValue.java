/*
 * An ordered list of values that callers can only read. Equality and the hash follow the list's
 * contents and order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A set of values, as an attribute holds its values or a signer info its signed attributes: a
 * single value, or the elements of a collection in their order.
 */
public class AttributeValue implements Iterable<Object>
{
    public AttributeValue()
    {
        this.values = new ArrayList<Object>();
    }

    /** A set of one value. */
    public AttributeValue(Object value)
    {
        this();
        if (value == null)
            throw new NullPointerException("value");
        values.add(value);
    }

    /** A set of the collection's elements. */
    public AttributeValue(Collection<?> values)
    {
        // The elements are copied, so later changes to the passed collection do not show here.
        // Null elements are kept.
        this.values = new ArrayList<Object>(values);
    }

    public final int size()
    {
        return values.size();
    }

    public final Object getObjectAt(int index)
    {
        return values.get(index);
    }

    /** The values in order; the list cannot be changed. */
    public final List<Object> toList()
    {
        return Collections.unmodifiableList(values);
    }

    @Override
    public final Iterator<Object> iterator()
    {
        // Iterates the unmodifiable view, so the iterator's remove throws
        // UnsupportedOperationException.
        return toList().iterator();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Uses instanceof, so a subclass instance with the same values compares equal.
        return obj instanceof AttributeValue && values.equals(((AttributeValue) obj).values);
    }

    @Override
    public int hashCode()
    {
        return values.hashCode();
    }

    private final ArrayList<Object> values;
}
