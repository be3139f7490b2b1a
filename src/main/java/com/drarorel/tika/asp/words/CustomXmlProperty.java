package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Associates a name/uri pair with data from a custom markup element, attribute, or expression.
 */
public class CustomXmlProperty implements Cloneable
{
    /**
     * Creates a custom XML property.
     * 
     * @param name The name of the custom markup element, attribute, or expression.
     * @param uri The namespace URI.
     * @param value The text value.
     */
    public CustomXmlProperty(String name, String uri, String value)
    {
        // The name is checked here and uri and value through their setters, so all three are
        // non-null. The name has no setter, so it is fixed after construction.
        NodeUtils.checkNotNull((Object) name, "name");

        this.name = name;
        setUri(uri);
        setValue(value);
    }


    /**
     * Returns the name of the custom markup element, attribute, or expression.
     */
    public String getName()
    {
        return this.name;
    }


    /**
     * The namespace URI identifying the namespace to which this property belongs.
     */
    public String getUri()
    {
        return this.uri;
    }
    

    /**
     * The namespace URI identifying the namespace to which this property belongs.
     */
    public void setUri(String value)
    {
        NodeUtils.checkNotNull((Object) value, "uri");
        this.uri = value;
    }


    /**
     * The text value contained by this element, attribute, or expression.
     */
    public String getValue()
    {
        return this.value;
    }
    

    /**
     * The text value contained by this element, attribute, or expression.
     */
    public void setValue(String value)
    {
        NodeUtils.checkNotNull((Object) value, "value");
        this.value = value;
    }

    
    /**
     * A field copy is enough because every field is an immutable String.
     */
    final CustomXmlProperty deepClone()
    {
        return (CustomXmlProperty) memberwiseClone();
    }


    private String name;

    
    private String uri;

    
    private String value;

    
    /**
     * The class implements Cloneable, so the catch cannot run. It only keeps the checked exception
     * out of callers' signatures.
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
