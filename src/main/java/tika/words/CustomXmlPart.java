/*
 * Holds a custom XML part: an id, a schema list and the XML as raw bytes. deepClone copies fields
 * and then gives the copy its own schema list. isWellFormed parses the bytes through an XmlReader
 * to judge them.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.XmlConverter;
import tika.words.internal.XmlReader;

public class CustomXmlPart implements Cloneable
{
	public String getId()
	{
		return mId;
	}

	public void setId(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "id");
		mId = value;
	}

	public CustomXmlSchemaCollection getSchemas()
	{
		return mSchemas;
	}

	public byte[] getData()
	{
		return mData;
	}

	public void setData(byte[] value)
	{
		CollectionUtil.checkNotNull(value, "data");
		mData = value;
	}

	public CustomXmlPart deepClone()
	{
		CustomXmlPart dstPart = (CustomXmlPart)memberwiseClone();
		// The shallow copy would share the schema list, so it is replaced; mData stays shared
		// between both parts.
		dstPart.mSchemas = mSchemas.deepClone();
		return dstPart;
	}

	final boolean isWellFormed() throws Exception
	{
		boolean isWellFormed = true;

		// Empty data counts as well-formed, and no reader is made.
		if (getData().length > 0)
		{
			ByteBuffer2 stream = new ByteBuffer2(getData(), false);

			try
			{
				// Reads every node to the end; only the parse itself decides the result.
				XmlReader reader = XmlConverter.createReader(stream);
				while (reader.read()) ;
			}
			catch (IllegalStateException e)
			{
				// Only IllegalStateException means not well-formed; other exceptions pass to the
				// caller.
				isWellFormed = false;
			}
			finally
			{
				// Closed on every path, including when the parse fails.
				stream.close();
			}
		}
		return isWellFormed;
	}

	private String mId = "";
	private CustomXmlSchemaCollection mSchemas = new CustomXmlSchemaCollection();
	private byte[] mData = ArrayUtil.EMPTY_BYTES;

	protected Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (java.lang.CloneNotSupportedException e)
		{
			// Should not happen as our clone supports cloning.
			throw new IllegalStateException(e);
		}
	}
}
