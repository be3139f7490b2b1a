package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import java.util.Iterator;

/**
 * A collection of {@link CustomXmlProperty} objects.
 */
public class CustomXmlPropertyCollection implements Iterable<CustomXmlProperty>
{
    /**
     * Package-private, so collections are created only inside this package.
     */
    CustomXmlPropertyCollection()
    {
    }

    
    /**
     * The number of properties in the collection.
     */
    public int getCount()
    {
        return properties.getCount();
    }


    /**
     * Returns the {@link CustomXmlProperty} with the specified name.
     */
    public CustomXmlProperty get(String name)
    {
        return properties.get(name);
    }


    /**
     * Returns the CustomXmlProperty object by index.
     */
    public CustomXmlProperty get(int index)
    {
        return properties.getByIndex(index);
    }


    /**
     * Provides a {@link java.util.Iterator} to iterate over custom XML properties in the collection.
     */
    @Override
    public Iterator<CustomXmlProperty> iterator()
    {
        // Iterates the values in the map's order, so the order matches get(int) indexes.
        return properties.getValues().iterator();
    }


    /**
     * Adds a custom XML property to the collection.
     * 
     * @param property The {@link CustomXmlProperty} object to be added.
     */
    public void add(CustomXmlProperty property)
    {
        // The key is the property's name, which cannot change after construction, so an entry
        // never drifts from its key. A null property throws NullPointerException at getName.
        this.properties.add(property.getName(), property);
    }

    /**
     * Adds the property, replacing one with the same name.
     */
    final void addOrReplace(CustomXmlProperty property)
    {
        // Uses set rather than add on the map.
        this.properties.set(property.getName(), property);
    }
    

    /**
     * Checks whether the property with a specified name exists in the collection.
     */
    public boolean contains(String name)
    {
        return this.properties.containsKey(name);
    }


    /**
     * Returns the position of the property with the specified name in the collection.
     */
    public int indexOfKey(String name)
    {
        return this.properties.indexOfKey(name);
    }
    

    /**
     * Deletes the property with specified name from the collection.
     */
    public void remove(String name)
    {
        this.properties.remove(name);
    }


    /**
     * Deletes property at specified index from the collection.
     */
    public void removeAt(int index)
    {
        this.properties.removeAt(index);
    }


    /**
     * Removes all custom xml properties from the collection.
     */
    public void clear()
    {
        properties.clear();
    }


    /**
     * Each property is copied and added in iteration order, so indexes match the source.
     * Properties hold only strings, so nothing mutable is shared.
     */
    final CustomXmlPropertyCollection deepClone()
    {
        CustomXmlPropertyCollection clone = new CustomXmlPropertyCollection();
        for (CustomXmlProperty prop : this)
        {
            clone.add(prop.deepClone());
        }

        return clone;
    }
    

    private OrderedMap<CustomXmlProperty> properties = new OrderedMap<CustomXmlProperty>();
}
