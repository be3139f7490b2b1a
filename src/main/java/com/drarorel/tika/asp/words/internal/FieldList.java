/*
 * Holds field selectors in insertion order in an ArrayList. add appends without checking for
 * duplicates, get reads by position, and iteration follows the same order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The xs:field selectors of an identity constraint (xs:key, xs:keyref, xs:unique), in the order
 * the schema declares them.
 */
public final class FieldList implements Iterable<XPathSelector>
{
    public final void add(XPathSelector field)
    {
        fields.add(field);
    }

    public final int getCount()
    {
        return fields.size();
    }

    public final XPathSelector get(int index)
    {
        // Valid indexes run from 0 to getCount() - 1; any other index throws
        // IndexOutOfBoundsException.
        return fields.get(index);
    }

    @Override
    public final Iterator<XPathSelector> iterator()
    {
        return fields.iterator();
    }

    private final ArrayList<XPathSelector> fields = new ArrayList<XPathSelector>();
}
