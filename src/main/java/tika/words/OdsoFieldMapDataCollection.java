package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;

/**
* Contains Odso field mappings collection
*/
public class OdsoFieldMapDataCollection implements Iterable<OdsoFieldMapData>
{
	/**
	* Return the count of contained items.
	*/
	public int getCount()
	{
		return items.size();
	}

	/**
	* Return the item at the specified index.
	*/
	public OdsoFieldMapData get(int index)
	{
		return (OdsoFieldMapData) items.get(index);
	}

	/**
	* Sets the item at the specified index.
	*/
	public void set(int index, OdsoFieldMapData value)
	{
		CollectionUtil.checkNotNull(value, "value");
		items.set(index, value);
	}

	/**
	* Return the enumerator.
	*/
	@Override
	public Iterator<OdsoFieldMapData> iterator()
	{
		return items.iterator();
	}

	/**
	* Add an item to the collection.
	*/
	public int add(OdsoFieldMapData value)
	{
		CollectionUtil.checkNotNull(value, "value");
		CollectionUtil.addItem(items, value);
		return items.size() - 1;
	}

	/**
	* Remove all the items from the collection.
	*/
	public void clear()
	{
		items.clear();
	}

	/**
	* Remove the item at the specified index.
	*/
	public void removeAt(int index)
	{
		items.remove(index);
	}

	/**
	* Rearranges the mappings so that each mapped field sits at its column index;
	* the remaining slots are filled with empty mappings.
	*/
	final void arrangeFields()
	{
		// An empty collection is left as is instead of being padded to 30 empty slots.
		if (getCount() == 0)
			return;

		// Slot i holds the mapping whose mapped name resolves to column i. On duplicates the later
		// mapping wins.
		OdsoFieldMapData[] odsoFieldMapDatas = new OdsoFieldMapData[30];

		for (OdsoFieldMapData fieldMapData : this)
		{
			OdsoFieldMapData fieldData = fieldMapData;
			// Fields of the null type are not actual fields.
			if (fieldData.getType() != OdsoFieldMappingType.NULL)
			{
				int index = MailMergeTypes.columnIndexOf(fieldData.getMappedName());
				// Mappings whose name has no column index are dropped from the result.
				if (index != -1)
					odsoFieldMapDatas[index] = fieldData;
			}
		}

		for (int i = 0; i < 30; i++)
		{
			if (odsoFieldMapDatas[i] == null)
				odsoFieldMapDatas[i] = new OdsoFieldMapData();
		}

		// The list is cleared only after the loop, since changing it while iterating throws
		// ConcurrentModificationException.
		this.clear();
		for (int i = 0; i < 30; i++)
		{
			add(odsoFieldMapDatas[i]);
		}
	}

	/**
	* Backing store field.
	*/
	private ArrayList<OdsoFieldMapData> items = new ArrayList<OdsoFieldMapData>();
}
