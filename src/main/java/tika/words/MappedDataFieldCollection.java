package tika.words;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import tika.words.internal.CollectionUtil;

/**
Manages a collection of mapped data fields.
*/
public class MappedDataFieldCollection implements Iterable<Map.Entry<String, String>>
{
	MappedDataFieldCollection()
	{

	}

	/**
	Gets number of mapped fields in the collection.
	*/
	public int getCount()
	{
		return mFieldMap.size();
	}

	/**
	Gets the data source field name mapped to the given document field name.
	*/
	public String get(String documentFieldName)
	{
		return CollectionUtil.getValue(mFieldMap, documentFieldName);
	}

	/**
	Sets the data source field name mapped to the given document field name.
	*/
	public void set(String documentFieldName, String value)
	{
		// Replaces any existing mapping for the key. Keys match by String.equals, so case counts.
		mFieldMap.put(documentFieldName, value);
	}

	/**
	Returns an iterator over the mapped field pairs.
	*/
	@Override
	public Iterator<Map.Entry<String, String>> iterator()
	{
		// Iteration follows HashMap order, not insertion order. Entry.setValue and the iterator's
		// remove write through to this collection.
		return mFieldMap.entrySet().iterator();
	}

	/**
	Adds a field mapping pair to the collection.
	*/
	public void add(String documentFieldName, String dataSourceFieldName)
	{
		CollectionUtil.add(mFieldMap, documentFieldName, dataSourceFieldName);
	}

	/**
	Checks whether the collection contains a specified key.
	*/
	public boolean containsKey(String documentFieldName)
	{
		return mFieldMap.containsKey(documentFieldName);
	}

	/**
	Checks whether the collection contains a specified value.
	*/
	public boolean containsValue(String dataSourceFieldName)
	{
		// Scans every value, so the cost grows with the number of mappings.
		return mFieldMap.containsValue(dataSourceFieldName);
	}

	/**
	Removes an item from the collection.
	*/
	public void remove(String documentFieldName)
	{
		CollectionUtil.remove(mFieldMap, documentFieldName);
	}

	/**
	Removes all mappings from the MappedDataFieldCollection.
	*/
	public void clear()
	{
		mFieldMap.clear();
	}

	private HashMap<String, String> mFieldMap = new HashMap<String, String>();
}
