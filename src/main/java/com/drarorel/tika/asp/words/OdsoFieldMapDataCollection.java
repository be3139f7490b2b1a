package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Defines the collection for ODSO (OpenDataSourceObject) field mappings between merge fields and data source columns.
 */

public class OdsoFieldMapDataCollection implements Iterable<OdsoFieldMapData> {
	/**
	 * Gets the number of field mappings in the collection.
	 */

	public int getCount() {
		return items.size();
	}

	/**
	 * Gets the field mapping at the specified index.
	 */

	public OdsoFieldMapData get(int index) {
		return items.get(index);
	}

	/**
	 * Sets the field mapping at the specified index.
	 * @param index The index of the element to set.
	 * @param value The new element at the specified position.
	 */

	public void set(int index, OdsoFieldMapData value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(value, "value");

		items.set(index, value);
	}

	@Override
	public Iterator<OdsoFieldMapData> iterator() {
		return items.iterator();
	}

	public int add(OdsoFieldMapData value) {
		com.drarorel.tika.asp.words.internal.NodeUtils.checkNotNull(value, "value");

		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(items, value);
		// Returns the count minus one after the add, which is the index of the last element.
		return items.size() - 1;
	}

	/**
	 * Removes all field mappings from the collection.
	 */

	public void clear() {
		items.clear();
	}

	public void removeAt(int index) {
		// An out-of-range index throws IndexOutOfBoundsException. Later items shift down by one.
		items.remove(index);
	}

	/**
	 * Rebuilds the collection so that it holds exactly 30 mappings, one per merge field
	 * index; mappings that do not match a merge field are dropped.
	 */
	final void normalizeMappings() {
		// An empty collection stays empty. Otherwise the result always has exactly 30 entries, in
		// merge field order.
		if (getCount() == 0)
			return;

		// We have 30 merge fields to map.
		OdsoFieldMapData[] newMap = new OdsoFieldMapData[30];

		// Build mapping between merge fields and their indices in the new map.
		for (OdsoFieldMapData item : this) {
			{
				OdsoFieldMapData mapping;
				// NULL mappings (type 1, the default for a new mapping) are dropped even if they
				// carry a mapped name.
				if ((mapping = item).getType() != OdsoFieldMappingType.NULL) {
					// The lookup must return -1 or an index from 0 to 29, since any other value
					// overruns the 30-slot array. When two mappings resolve to the same index, the
					// later one wins.
					int DocPropId = MailMergeKeywords.lookupDocPropertyId(mapping.getMappedName());

					// The merge field fits into our new range.
					if (DocPropId != -1)
						newMap[DocPropId] = mapping;
				}
			}
		}

		// Fill missed indices with empty mappings.
		for (int mergefieldId = 0; mergefieldId < 30; mergefieldId++) {
			if (newMap[mergefieldId] == null)
				newMap[mergefieldId] = new OdsoFieldMapData();
		}

		// Now fill the list by items in correct order.
		clear();

		for (int fieldId = 0; fieldId < 30; fieldId++)
			add(newMap[fieldId]);
	}

	private ArrayList<OdsoFieldMapData> items = new ArrayList<OdsoFieldMapData>();
}
