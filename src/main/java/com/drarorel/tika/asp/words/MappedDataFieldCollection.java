package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
	<p>Represents a collection of mappings from mail merge field names to data source field names.</p>
*/
public class MappedDataFieldCollection implements Iterable<Map.Entry<String, String>>
{
	MappedDataFieldCollection()
	{
	};

	/**
 		<p>Represents the number of mapping pairs in the MappedDataFieldCollection.</p>
 		
 		@return The number of mapping pairs in the MappedDataFieldCollection.
	*/
	public int getCount()
	{
		return mMappings.size();
	}

	/**
 		<p>Gets the data source field name mapped to the specified mail merge field name.</p>
 		
 		@param documentFieldName The mail merge field name.
 		@return The data source field name mapped to the specified document field name.
	*/
	public String get(String documentFieldName)
	{
		return NodeUtils.getValue(mMappings, documentFieldName);
	}

	/**
 		<p>Sets the data source field name mapped to the specified mail merge field name.</p>
 		
 		@param documentFieldName The mail merge field name.
 		@param value The data source field name to be mapped.
	*/
	public void set(String documentFieldName, String value)
	{
		// Uses HashMap.put, so an existing mapping for the same name is replaced instead of
		// duplicated.
		mMappings.put(documentFieldName, value);
	}

	@Override
	public Iterator<Map.Entry<String, String>> iterator()
	{
		// A live view of the map in unspecified order. Changing the collection during iteration,
		// other than through the iterator, may throw ConcurrentModificationException.
		// Entry.setValue writes through to the mapping.
		return mMappings.entrySet().iterator();
	}
	
	/**
 		<p>Maps the data source field name to the specified mail merge field name.</p>
 		
 		@param documentFieldName The mail merge field name.
 		@param dataSourceFieldName The data source field name.
	*/
	public void add(String documentFieldName, String dataSourceFieldName)
	{
		NodeUtils.addEntry(mMappings, documentFieldName, dataSourceFieldName);
	}

	/**
 		<p>Indicates whether the MappedDataFieldCollection contains a mapping for the
 		specified mail merge field name.</p>
 		
 		@param documentFieldName The mail merge field name.
 		@return true if the MappedDataFieldCollection contains a mapping for the specified
 		mail merge name; otherwise, false.
	*/
	public boolean containsKey(String documentFieldName)
	{
		// Keys are compared with String.equals, so the lookup is exact and case-sensitive.
		return mMappings.containsKey(documentFieldName);
	}

	/**
 		<p>Indicates whether the MappedDataFieldCollection contains a mapping for the
 		specified field name from a mail merge data source.</p>
 		
 		@param dataSourceFieldName The data source field name.
 		@return true if the MappedDataFieldCollection contains a mapping for the specified
 		data source field name; otherwise, false.
	*/
	public boolean containsValue(String dataSourceFieldName)
	{
		// HashMap.containsValue scans every entry, so its cost grows with the number of mappings.
		return mMappings.containsValue(dataSourceFieldName);
	}

	/**
 		<p>Removes the mapping for the specified mail merge field name.</p>
 		
 		@param documentFieldName The mail merge field name.
	*/
	public void remove(String documentFieldName)
	{
		NodeUtils.removeEntry(mMappings, documentFieldName);
	}

	/**
 		<p>Removes all the items from the MappedDataFieldCollection.</p>
	*/
	public void clear()
	{
		mMappings.clear();
	}

	/**
	 * Several names may map to the same data source field; only the document field names are
	 * unique.
	 */
	private HashMap<String, String> mMappings = new HashMap<String, String>();
}
