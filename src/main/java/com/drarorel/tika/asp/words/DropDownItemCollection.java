/*
 * Keeps an ordered list of strings for a dropdown form field, capped at 25 entries. Every addition
 * goes through insert, so add and insert share the same not-null check and count limit, while set
 * replaces an entry in place without running either check. Copies for the complex-attribute hooks
 * are built by re-adding each item into a fresh collection.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

public class DropDownItemCollection
        implements ComplexAttributeHolder, Iterable<String>
{
    DropDownItemCollection() {}
    
    public int getCount()
    {
        return items.size();
    }
    
    public String get(int index)
    {
        return items.get(index);
    }
    
    public void set(int index, String value)
    {
        items.set(index, value);
    }
    
    @Override
    public Iterator<String> iterator()
    {
        return items.iterator();
    }
    
    /**
     * Appends by inserting at the current count and returns that position; with three items the
     * new one lands at index 3.
     */
    public int add(String value)
    {
        int i = getCount();
        insert(i, value);
        return i;
    }
    
    public boolean hasAttr(String value)
    {
        return items.contains(value);
    }
    
    public int indexOf(String value)
    {
        return items.indexOf(value);
    }
    
    public void insert(int index, String value)
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull((Object) value, "value");
        // The limit is checked before adding, so a collection already holding 25 items rejects the
        // 26th whatever the index.
        if (getCount() >= 25) {
            throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format("There can be a maximum of {0} items in a dropdown form field.", new Object[] { Integer.valueOf(25) }));
        }
        items.add(index, value);
    }
    
    /**
     * Removes only the first equal string and does nothing if the value is absent.
     */
    public void remove(String name)
    {
        items.remove(name);
    }
    
    public void removeAt(int index)
    {
        items.remove(index);
    }
    
    public void clear()
    {
        items.clear();
    }
    
    /**
     * Strings are immutable, so sharing them between the copy and this collection is enough; only
     * the list is new.
     */
    private DropDownItemCollection deepClone()
    {
        DropDownItemCollection collection = new DropDownItemCollection();
        Iterator iterator = iterator();
        while (iterator.hasNext())
        {
            String item = (String)iterator.next();
            collection.add(item);
        }
        return collection;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isInheritedComplexAttr()
    {
        return false;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public ComplexAttributeHolder deepCloneComplexAttr()
    {
        return deepClone();
    }
    
    private ArrayList<String> items = new ArrayList<>();
}
