/*
 * Keeps custom XML properties in an AttrMap keyed by each property's name, so lookups, removal and
 * ordering go through that map. Iteration and deepClone walk the map's values.
 */
package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;

import java.util.Iterator;

public class CustomXmlPropertyCollection implements Iterable<CustomXmlProperty>
{
	CustomXmlPropertyCollection() {}

	public int getCount()
	{
		return mProperties.getCount();
	}

	public CustomXmlProperty get(String name)
	{
		// Looks up by name through CollectionUtil.getByName rather than on the map directly.
		return CollectionUtil.getByName(mProperties, name);
	}

	public CustomXmlProperty get(int index)
	{
		return mProperties.getValueAt(index);
	}

	@Override
	public Iterator<CustomXmlProperty> iterator()
	{
		return mProperties.getValues().iterator();
	}

	public void add(CustomXmlProperty property)
	{
		// The key is taken from the property, so the property's name and its key always agree.
		mProperties.add(property.getName(), property);
	}

	final void addOrReplace(CustomXmlProperty property)
	{
		// Differs from add only in calling the map's set instead of its add.
		mProperties.set(property.getName(), property);
	}

	public boolean contains(String name)
	{
		return mProperties.containsKey(name);
	}

	public int indexOfKey(String name)
	{
		return mProperties.indexOfKey(name);
	}

	public void remove(String name)
	{
		mProperties.remove(name);
	}

	public void removeAt(int index)
	{
		mProperties.removeAt(index);
	}

	public void clear()
	{
		mProperties.clear();
	}

	final CustomXmlPropertyCollection deepClone()
	{
		CustomXmlPropertyCollection collection = new CustomXmlPropertyCollection();

		// Each property is cloned and added again under its own name, keeping the iteration order.
		for (CustomXmlProperty item : this)
			collection.add(item.deepClone());

		return collection;
	}

	private AttrMap<CustomXmlProperty> mProperties = new AttrMap<CustomXmlProperty>();

}
