/*
 * Holds one custom part: name, relationship type, content type, an external flag and raw bytes,
 * plus internal id and name fields. Setters reject null, and fields start as empty strings or an
 * empty array. deepClone is a field-by-field copy made with Object.clone.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.CollectionUtil;

public class CustomPart implements Cloneable
{
	public String getName()
	{
		return mName;
	}

	public void setName(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "name");
		mName = value;
	}

	public String getRelationshipType()
	{
		return mRelationshipType;
	}

	public void setRelationshipType(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "relationshipType");
		mRelationshipType = value;
	}

	public boolean isExternal()
	{
		return mIsExternal;
	}

	public void isExternal(boolean value)
	{
		mIsExternal = value;
	}

	public String getContentType()
	{
		return mContentType;
	}

	public void setContentType(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "contentType");
		mContentType = value;
	}

	public byte[] getData()
	{
		return mData;
	}

	public void setData(byte[] value)
	{
		// The array is stored as given, so later changes by the caller show up in this part.
		CollectionUtil.checkNotNull(value, "data");
		mData = value;
	}

	public CustomPart deepClone()
	{
		// Object.clone copies fields, not arrays, so the clone and the original share one mData
		// array; strings are immutable, so sharing them is harmless.
		return (CustomPart)memberwiseClone();
	}

	final String getInternalId()
	{
		return mInternalId;
	}

	final void setInternalId(String internalId)
	{
		mInternalId = internalId;
	}

	final String getInternalName()
	{
		return mInternalName;
	}

	final void setInternalName(String internalName)
	{
		mInternalName = internalName;
	}

	private String mName = "";
	private String mRelationshipType = "";
	private boolean mIsExternal;
	private String mContentType = "";
	private byte[] mData = ArrayUtil.EMPTY_BYTES;
	/**
	 * Unlike the public fields, these two start as null and have no null check.
	 */
	private String mInternalId;
	private String mInternalName;

	/**
	 * Only the Cloneable interface makes Object.clone succeed; the catch turns the checked
	 * exception into an unchecked one.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (java.lang.CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
