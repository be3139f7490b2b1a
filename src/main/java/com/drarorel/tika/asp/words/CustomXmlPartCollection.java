package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a collection of custom XML parts.
 * 
 * @see Document#getCustomXmlParts()
 */
public class CustomXmlPartCollection implements Iterable<CustomXmlPart>
{
    /// <summary>
    /// The number of custom XML parts in the collection.
    /// </summary>
    public int getCount()
    {
        return parts.size();
    }
    

    /**
     * Gets the {@link CustomXmlPart} object by index.
     */
    public CustomXmlPart get(int index)
    {
        // An out-of-range index throws IndexOutOfBoundsException from ArrayList.
        return parts.get(index);
    }
    

    /**
     * Sets the {@link CustomXmlPart} object by index.
     */
    public void set(int index, CustomXmlPart value)
    {
        // Replaces the entry directly, without going through NodeUtils.addItem as add does.
        parts.set(index, value);
    }
    

    /**
     * Provides a {@link java.util.Iterator} to iterate over items in the collection.
     */
    @Override
    public Iterator<CustomXmlPart> iterator()
    {
        return parts.iterator();
    }
    

    /**
     * Adds a new part to the end of the collection.
     */
    public void add(CustomXmlPart part)
    {
        NodeUtils.addItem(parts, part);
    }


    /**
     * Adds a custom XML Part to the end of the collection.
     * 
     * @param id The identifier of the part.
     * @param xml The xml data.
     * @return The new CustomXmlPart object.
     */
    public CustomXmlPart add(String id, String xml)
    {
        CustomXmlPart part = new CustomXmlPart();
        part.setId(id);
        // The XML text is encoded with Encodings.getDefault. setId rejects a null id before the
        // part joins the list.
        part.setData(Encodings.getDefault().getBytes(xml));
        NodeUtils.addItem(parts, part);

        return part;
    }

    
    /**
     * Deletes the custom XML part at the specified index.
     */
    public void removeAt(int index)
    {
        parts.remove(index);
    }
    

    /**
     * Removes all custom XML parts from the collection.
     */
    public void clear()
    {
        parts.clear();
        // Clearing also drops extraData. Removing parts one at a time with removeAt leaves
        // extraData in place.
        this.extraData = null;
    }
    

    /**
     * Gets a {@link CustomXmlPart} object by the value of its id.
     * Returns {@code null} when there is no {@link CustomXmlPart} with id.
     * 
     * @see CustomXmlPart#getId()
     */
    public CustomXmlPart getById(String id)
    {
        for (CustomXmlPart part : parts)
        {
            // Returns the first part, in list order, whose id matches.
            if (MessageFormatter.areEqual(part.getId(), id))
            {
                return part;
            }
        }

        return null;
    }


    /**
     * Creates a deep clone of the collection.
     */
    public CustomXmlPartCollection deepClone()
    {
        CustomXmlPartCollection clone = new CustomXmlPartCollection();
        for(CustomXmlPart part : this)
        {
            // Each part is cloned with its own schemas. The parts' data arrays remain shared with
            // the source.
            clone.add(part.deepClone());
        }

        // extraData is copied into a new array so the clone and source do not share bytes. Null
        // stays null.
        if (this.extraData != null)
        {
            clone.extraData = new byte[this.extraData.length];
            System.arraycopy(this.extraData, 0, clone.extraData, 0, this.extraData.length);
        }
        return clone;
    }

    
    /**
     * Both accessors pass the array itself, without copying.
     */
    final byte[] getExtraData()
    {
        return extraData;
    }
    

    final void setExtraData(byte[] data)
    {
        extraData = data;
    }

    
    private byte[] extraData;


    private ArrayList<CustomXmlPart> parts = new ArrayList<CustomXmlPart>();
}
