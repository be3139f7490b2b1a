/*
 * Indexes signer-info attributes by type while keeping the order in which types first arrived.
 * Each constructor feeds Attributes through add, which fills the map and the order list together.
 * toVector replays that order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The attributes of a signer info by type. Built from a table of type -> Attribute, or from a set
 * whose elements are Attributes (a later attribute of a type already present replaces it).
 */
public final class AttributeTable
{
    public AttributeTable(Hashtable attributes)
    {
        // The keys of the given table are ignored: each Attribute is filed under its own type, and
        // values that are not Attributes are skipped.
        this.attributes = new Hashtable<String, Attribute>();
        // Hashtable iteration order is unspecified, so a table built this way does not keep the
        // input's insertion order.
        for (Object value : attributes.values())
        {
            if (value instanceof Attribute)
                add((Attribute) value);
        }
    }

    public AttributeTable(AttributeValue attributes)
    {
        this.attributes = new Hashtable<String, Attribute>();
        for (Object value : attributes)
        {
            if (value instanceof Attribute)
                add((Attribute) value);
        }
    }

    private void add(Attribute attribute)
    {
        attributes.put(attribute.getAttrType(), attribute);
        // A replaced type keeps its first position in the order, so toVector returns the later
        // attribute where the earlier one stood.
        if (!order.contains(attribute.getAttrType()))
            order.add(attribute.getAttrType());
    }

    /** The attribute of the type, or null. */
    public Attribute get(String attrType)
    {
        return attributes.get(attrType);
    }

    public int size()
    {
        return attributes.size();
    }

    /** The attributes, in the order they were added. */
    public Vector<Attribute> toVector()
    {
        Vector<Attribute> vector = new Vector<Attribute>();
        for (String type : order)
            vector.add(attributes.get(type));
        return vector;
    }

    /** A copy of the table, type -> Attribute. */
    public Hashtable<String, Attribute> toHashtable()
    {
        // Only the map is copied; the Attribute objects are shared.
        return new Hashtable<String, Attribute>(attributes);
    }

    private final Hashtable<String, Attribute> attributes;
    private final Vector<String> order = new Vector<String>();
}
