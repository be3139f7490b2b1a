/*
 * Keeps an ordered list of custom XML parts with index and id lookup, and, separately, an optional
 * raw byte form. clear drops both, and deepClone copies both, so the parts and the raw bytes stay
 * in step.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.TextEncoding;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomXmlPartCollection implements Iterable<CustomXmlPart>
{

	public int getCount()
	{
		return mParts.size();
	}

	public CustomXmlPart get(int index)
	{
		return mParts.get(index);
	}

	public void set(int index, CustomXmlPart value)
	{
		mParts.set(index, value);
	}

	@Override
	public Iterator<CustomXmlPart> iterator()
	{
		return mParts.iterator();
	}

	public void add(CustomXmlPart part)
	{
		CollectionUtil.addToList(mParts, part);
	}

	/**
	 * Builds a part from an id and an XML string, encoded with TextEncoding's default, then adds
	 * and returns it; setId rejects a null id before anything is added.
	 */
	public CustomXmlPart add(String id, String xml)
	{
		CustomXmlPart part = new CustomXmlPart();
		part.setId(id);
		byte[] buffer = TextEncoding.getDefault().getBytes(xml);
		part.setData(buffer);
		CollectionUtil.addToList(mParts, part);
		return part;
	}

	public void removeAt(int index)
	{
		mParts.remove(index);
	}

	public void clear()
	{
		mParts.clear();
		// Raw data is dropped too, so it cannot describe parts that are gone.
		mRawData = null;
	}

	public CustomXmlPart getById(String id)
	{
		// Returns the first part whose id matches by MessageFormatter.areEqual, or null if none
		// does.
		for (CustomXmlPart part : mParts)
		{
			if (MessageFormatter.areEqual(part.getId(), id))
				return part;
		}
		return null;
	}

	public CustomXmlPartCollection deepClone()
	{
		CustomXmlPartCollection collection = new CustomXmlPartCollection();

		// Each part is deep-cloned, so schema lists are not shared between the collections.
		for (CustomXmlPart item : this)
			collection.add(item.deepClone());

		if (mRawData != null)
		{
			// The raw bytes are copied into a new array, so the clone's raw data is independent.
			collection.mRawData = new byte[mRawData.length];
			System.arraycopy(mRawData, 0, collection.mRawData, 0, mRawData.length);
		}

		return collection;
	}

	final byte[] getRawData()
	{
		return mRawData;
	}

	final void setRawData(byte[] rawData)
	{
		// Stored as given, without a copy.
		mRawData = rawData;
	}

	private ArrayList<CustomXmlPart> mParts = new ArrayList<CustomXmlPart>();
	private byte[] mRawData;

}
