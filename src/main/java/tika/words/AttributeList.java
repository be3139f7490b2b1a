/*
 * Keeps attributes in insertion order, reachable by index, by name or by iteration; deepCopy
 * duplicates each element, so setValue on an attribute of the copy leaves this list untouched.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

final class AttributeList implements Iterable<Attribute>
{
    final int getCount()
    {
        return attributes.size();
    }


    final Attribute getAttribute(int index)
    {
        return attributes.get(index);
    }


    /**
     * Linear scan that returns the first name match under MessageFormatter.areEqual, or null; a
     * later attribute with the same name is never returned.
     */
    final Attribute findAttribute(String name)
    {
        for (Attribute attribute : attributes)
        {
            if (tika.words.internal.MessageFormatter.areEqual(attribute.getName(), name))
                return attribute;
        }

        return null;
    }


    @Override
    public final Iterator<Attribute> iterator()
    {
        return attributes.iterator();
    }


    final int add(Attribute attribute)
    {
        tika.words.internal.CollectionUtil.assertNotNull(attribute, "value");
        tika.words.internal.CollectionUtil.add(attributes, attribute);
        // Reports the new element's position as size minus one, so the first add returns 0.
        return attributes.size() - 1;
    }


    final void clear()
    {
        attributes.clear();
    }


    final AttributeList deepCopy()
    {
        AttributeList copy = new AttributeList();

        for (Attribute attribute : attributes)
        {
            tika.words.internal.CollectionUtil.add(copy.attributes, attribute.duplicate());
        }

        return copy;
    }


    private ArrayList<Attribute> attributes = new ArrayList<Attribute>();
}
