/*
 * Holds document properties under their names in one OrderedMap, where each can also be reached by
 * index, and lets callers look up, iterate, remove and clear them. getOrAdd creates a property
 * through add2 only when its name is absent. deepClone asks the subclass for an empty collection
 * and fills it with a clone of each property.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DocumentPropertyCollection implements Iterable<DocumentProperty>
{
    DocumentPropertyCollection()
    {
    }

    public int getCount()
    {
        return properties.getCount();
    }

    public DocumentProperty get(String name)
    {
        // Null or empty names are rejected here, while contains and indexOf pass the name to the
        // map unchecked.
        NodeUtils.checkNotNullOrEmpty(name, "name");
        return properties.get(name);
    }

    public DocumentProperty get(int index)
    {
        return properties.getValueAt(index);
    }

    @Override
    public Iterator<DocumentProperty> iterator()
    {
        return properties.getValues().iterator();
    }

    final DocumentProperty getOrAdd(String name, Object value)
    {
        NodeUtils.checkNotNullOrEmpty(name, "name");
        NodeUtils.checkNotNull(value, "value");
        DocumentProperty property;
        // An existing property wins and the given value is ignored: getOrAdd("Title", "A")
        // followed by getOrAdd("Title", "B") returns the first property, which was built from "A".
        if ((property = properties.get(name)) != null)
            return property;
        else
            return add2(name, value);
    }

    final DocumentProperty add2(String name, Object value)
    {
        NodeUtils.checkNotNullOrEmpty(name, "name");
        NodeUtils.checkNotNull(value, "value");
        DocumentProperty property = new DocumentProperty(name, value);
        properties.add(name, property);
        return property;
    }

    public boolean contains(String name)
    {
        return properties.containsKey(name);
    }

    public int indexOf(String name)
    {
        return properties.indexOfKey(name);
    }

    public void remove(String name)
    {
        NodeUtils.checkNotNullOrEmpty(name, "name");
        properties.removeKey(name);
    }

    public void removeAt(int index)
    {
        properties.removeAt(index);
    }

    public void clear()
    {
        properties.clear();
    }
    
    final DocumentPropertyCollection deepClone()
    {
        // The subclass supplies the instance, so the clone keeps the concrete collection type.
        DocumentPropertyCollection collection = newEmptyCollection();

        Iterator iterator = properties.iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry;
            DocumentProperty value = (DocumentProperty) (entry = (Map.Entry) iterator.next()).getValue();
            ((OrderedMap) collection.properties).add((String) entry.getKey(), value.cloneProperty());
        }

        return collection;
    }

    abstract DocumentPropertyCollection newEmptyCollection();

    /**
     * All state of the collection; every public method delegates to this map.
     */
    private OrderedMap<DocumentProperty> properties = new OrderedMap<DocumentProperty>(false);
}
