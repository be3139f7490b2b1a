package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.XmlReaderFactory;

/**
 * Represents a part that comprises a custom Xml document block.
 */
public class CustomXmlPart implements Cloneable
{
    /**
     * Part ID.
     * 
     * @see Document#getCustomXmlParts()
     */
    public String getId()
    {
        return this.partId;
    }


    /**
     * Part ID.
     * 
     * @see Document#getCustomXmlParts()
     */
    public void setId(String value)
    {
        NodeUtils.checkNotNull((Object) value, "id");
        this.partId = value;
    }


    /**
     * The collection of schemas used by the custom XML part.
     */
    public CustomXmlSchemaCollection getSchemas()
    {
        return this.schemas;
    }


    /**
     * The data for the part.
     */
    public byte[] getData()
    {
        return this.data;
    }


    /**
     * The data for the part.
     */
    public void setData(byte[] value)
    {
        NodeUtils.checkNotNull(value, "data");
        this.data = value;
    }


    /**
     * Creates a deep clone of the custom XML part.
     */
    public CustomXmlPart deepClone()
    {
        // Fields are copied first, then schemas is replaced with its own copy so schema edits do
        // not cross between parts. The data array is still shared.
        CustomXmlPart clone = (CustomXmlPart) memberwiseClone();
        clone.schemas = this.schemas.deepClone();
        return clone;
    }


    /**
     * Empty data counts as well-formed.
     */
    final boolean isWellFormed() throws Exception
    {
        boolean result = true;

        if (getData().length > 0)
        {
            ByteBuffer2 bb = new ByteBuffer2(getData(), false);
            try
            {
                InternalXmlReader wrapper = XmlReaderFactory.createReader(bb);

                // Reading the whole data fails if it is not well-formed XML.
                while (wrapper.read())
                {
                }
            }
            catch (IllegalStateException ex)
            {
                result = false;
            }
            finally
            {
                // The buffer is closed whether or not reading succeeded.
                bb.close();
            }
        }

        return result;
    }


    private String partId = "";

    
    private CustomXmlSchemaCollection schemas = new CustomXmlSchemaCollection();

    
    private byte[] data = ArrayUtils.EMPTY_BYTE_ARRAY;

    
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
