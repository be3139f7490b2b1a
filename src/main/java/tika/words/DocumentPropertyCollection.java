/*
 * Stores named document properties in an attribute map keyed by name, readable by name or by
 * position. get, getOrAddProperty, addProperty and remove validate the name with a string-argument
 * check, while contains and indexOf pass it straight to the map. getOrAddProperty reuses an
 * existing entry and only creates one through addProperty when the name is missing. Deep copies
 * rely on each subclass supplying an empty instance of its own type, which is then filled with
 * cloned properties.
 */
package tika.words;

import java.util.Iterator;
import java.util.Map;

public abstract class DocumentPropertyCollection implements Iterable<DocumentProperty>
{
    private tika.words.internal.AttrMap<DocumentProperty> properties = new tika.words.internal.AttrMap<>(false);
    
    DocumentPropertyCollection() {}
    
    public int getCount()
    {
        return properties.getCount();
    }
    
    public DocumentProperty get(String name)
    {
        tika.words.internal.CollectionUtil.checkStringArgument(name, "name");
        return tika.words.internal.CollectionUtil.getByName(properties, name);
    }
    
    public DocumentProperty get(int index)
    {
        return properties.getByIndex(index);
    }
    
    @Override
    public Iterator<DocumentProperty> iterator()
    {
        return properties.getValues().iterator();
    }
    
    /**
     * If the name is already present the existing property is returned unchanged and the supplied
     * value is not applied.
     */
    final DocumentProperty getOrAddProperty(String name, Object value)
    {
        tika.words.internal.CollectionUtil.checkStringArgument(name, "name");
        tika.words.internal.CollectionUtil.checkNotNull(value, "value");
        DocumentProperty property;
        if ((property = tika.words.internal.CollectionUtil.getByName(properties, name)) != null) {
            return property;
        }
        return addProperty(name, value);
    }
    
    /**
     * Performs no lookup of its own; callers that must not add the same name twice go through
     * getOrAddProperty.
     */
    final DocumentProperty addProperty(String name, Object value)
    {
        tika.words.internal.CollectionUtil.checkStringArgument(name, "name");
        tika.words.internal.CollectionUtil.checkNotNull(value, "value");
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
        tika.words.internal.CollectionUtil.checkStringArgument(name, "name");
        properties.removeByKey(name);
    }
    
    public void removeAt(int index)
    {
        properties.removeAt(index);
    }
    
    public void clear()
    {
        properties.clear();
    }
    
    /**
     * Writes straight into the new collection's map under each original key, using cloneProperty
     * for every value.
     */
    final DocumentPropertyCollection deepClone()
    {
        DocumentPropertyCollection collection = createEmptyCollection();
        Iterator iterator = properties.iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            DocumentProperty property = (DocumentProperty)entry.getValue();
            ((tika.words.internal.AttrMap)collection.properties).add(entry.getKey(), property.cloneProperty());
        }
        return collection;
    }
    
    /**
     * Lets deepClone return the caller's concrete subtype rather than this abstract base.
     */
    abstract DocumentPropertyCollection createEmptyCollection();
}
