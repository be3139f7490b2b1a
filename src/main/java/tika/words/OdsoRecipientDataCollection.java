package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;

/**
* Contains recipient data collection of the mail merge.
*/
public class OdsoRecipientDataCollection implements Iterable<OdsoRecipientData>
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
	public OdsoRecipientData get(int index)
	{
		return (OdsoRecipientData) items.get(index);
	}

	/**
	* Sets the item at the specified index.
	*/
	public void set(int index, OdsoRecipientData value)
	{
		CollectionUtil.checkNotNull(value, "value");
		// Null is rejected, so iteration never yields a null recipient. An out-of-range index
		// throws IndexOutOfBoundsException.
		items.set(index, value);
	}

	/**
	* Return the enumerator.
	*/
	@Override
	public Iterator<OdsoRecipientData> iterator()
	{
		return items.iterator();
	}

	/**
	* Add an item to the collection.
	*/
	public int add(OdsoRecipientData value)
	{
		CollectionUtil.checkNotNull(value, "value");
		CollectionUtil.addItem(items, value);
		// After the add the result is size minus one, so the first item added returns 0.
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
		// Later items shift down by one, so indexes returned by earlier add calls no longer hold.
		items.remove(index);
	}

	/**
	* Backing store field.
	*/
	private ArrayList<OdsoRecipientData> items = new ArrayList<OdsoRecipientData>();
}
