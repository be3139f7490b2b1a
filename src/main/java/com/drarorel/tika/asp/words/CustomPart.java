package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Represents a custom part in the document.
 */
public class CustomPart implements Cloneable
{
    /**
     * The name of the part.
     */
    public String getName()
    {
        return this.name;
    }
    

    /**
     * The name of the part.
     */
    public void setName(String value)
    {
        // Null is rejected, but an empty string is accepted and is also the default. The same rule
        // applies to the other public string setters.
        NodeUtils.checkNotNull((Object) value, "name");
        this.name = value;
    }


    /**
     * The relationship type of the part.
     */
    public String getRelationshipType()
    {
        return this.relationshipType;
    }


    /**
     * The relationship type of the part.
     */
    public void setRelationshipType(String value)
    {
        NodeUtils.checkNotNull((Object) value, "relationshipType");
        this.relationshipType = value;
    }


    /**
     * Whether the part is external.
     * The default value is {@code false}.
     */
    public boolean isExternal()
    {
        return this.external;
    }

    /**
     * Whether the part is external.
     * The default value is {@code false}.
     */
    public void isExternal(boolean value)
    {
        this.external = value;
    }


    /**
     * The content type of the part.
     */
    public String getContentType()
    {
        return this.contentType;
    }


    /**
     * The content type of the part.
     */
    public void setContentType(String value)
    {
        NodeUtils.checkNotNull((Object) value, "contentType");
        this.contentType = value;
    }


    /**
     * The data for the part.
     */
    public byte[] getData()
    {
        // Returns the internal array, not a copy.
        return this.data;
    }


    /**
     * The data for the part.
     */
    public void setData(byte[] value)
    {
        // The array is stored as given, so later changes to the caller's array show through here.
        NodeUtils.checkNotNull(value, "data");
        this.data = value;
    }


    /**
     * Creates a clone of the part.
     */
    public CustomPart deepClone()
    {
        // Object.clone copies fields one by one, so the clone shares this part's data array.
        // Changing its bytes affects both parts.
        return (CustomPart) memberwiseClone();
    }


    /**
     * sourceName and partPath have no null check and default to null, unlike the public string
     * properties.
     */
    final String getSourceName()
    {
        return sourceName;
    }


    final void setSourceName(String value)
    {
        sourceName = value;
    }


    final String getPartPath()
    {
        return partPath;
    }


    final void setPartPath(String value)
    {
        partPath = value;
    }
    

    private String partPath;

    
    private String sourceName;

    
    private String name = "";

    
    private String relationshipType = "";

    
    private boolean external;

    
    private String contentType = "";

    
    /**
     * All parts start with the shared empty array until data is set.
     */
    private byte[] data = ArrayUtils.EMPTY_BYTE_ARRAY;

    
    /**
     * The class implements Cloneable, so the catch cannot run. It turns the checked exception into
     * an unchecked one for callers.
     */
    protected Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
