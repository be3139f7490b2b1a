package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a collection of XML schema URIs.
 */
public class CustomXmlSchemaCollection implements Iterable<String>
{
    /**
     * Package-private, so schema collections are created only inside this package.
     */
    CustomXmlSchemaCollection()
    {
    }


    /**
     * The number of URIs in the collection.
     */
    public int getCount() 
    {
        return uris.size();
    }


    /**
     * Gets a URI in the collection.
     */
    public String get(int index) 
    {
        return uris.get(index);
    }


    /**
     * Sets a URI in the collection.
     */
    public void set(int index, String value) 
    {
        // Stores the value without the null check that add performs.
        uris.set(index, value);
    }


    /// <summary>
    /// Provides a {@link Iterator} to iterate over schema URIs in the collection.
    /// </summary>
    @Override
    public Iterator<String> iterator()
    {
        return uris.iterator();
    }
    

    /**
     * Adds a URI to the collection.
     */
    public void add(String value)
    {
        // Null is rejected before the URI is added.
        NodeUtils.checkNotNull((Object) value, "value");
        NodeUtils.addItem(uris, value);
    }

    
    /**
     * Returns the zero-based index of the specified uri within the collection.
     * 
     * @param value The URI to locate in the collection.
     * @return The zero-based index of item within the collection, if a URI has been found. Otherwise, -1.
     */
    public int indexOf(String value)
    {
        // Uses equals and returns the first match, or -1 when absent.
        return uris.indexOf(value);
    }
    

    /**
     * Removes the URI from the collection. 
     */
    public void remove(String name)
    {
        // A String argument selects ArrayList.remove(Object), which removes only the first equal
        // entry and does nothing if none is found.
        uris.remove(name);
    }


    /**
     * Deletes an URI from the collection at the specified index.
     */
    public void removeAt(int index)
    {
        // An int argument selects ArrayList.remove(int). Later entries shift down by one.
        uris.remove(index);
    }


    /**
     * Removes all schemas from the collection.
     */
    public void clear()
    {
        uris.clear();
    }


    /**
     * Creates a deep clone of the collection.
     */
    public CustomXmlSchemaCollection deepClone()
    {
        CustomXmlSchemaCollection clone = new CustomXmlSchemaCollection();
        for(String uri : this)
        {
            // Strings are immutable, so copying references gives an independent list.
            clone.add(uri);
        }

        return clone;
    }
    

    private ArrayList<String> uris = new ArrayList<String>();
}
