package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a simple list of XML attribute.
 */
final class AttributeList implements Iterable<Attribute>
{
	/**
	 * Initializes a new instance of the {@link AttributeList} type.
	 */
	AttributeList()
	{
	}

	/**
	 * The number of attributes in the collection.
	 */
	final int getCount()
	{
		return this.items.size();
	}

	/**
	 * Gets the {@link Attribute} at the specified index in the collection.
	 */
	final Attribute getItem(int index)
	{
		return this.items.get(index);
	}

	/**
	 * Gets the {@link Attribute} with a specified namespace-qualified name in the collection.
	 */
	final Attribute findByName(String name)
	{
		// This is a linear scan where the first match wins, so with duplicate names the later
		// attributes are never returned. It returns null when nothing matches.
		for (Attribute attr : this.items)
			if (MessageFormatter.areEqual(attr.getName(), name))
				return attr;

		return null;
	}

	/**
	 * Returns an enumerator that iterates through a collection.
	 */
	@Override
	public final Iterator<Attribute> iterator()
	{
		return this.items.iterator();
	}

	/**
	 * Adds an attribute to the collection.
	 */
	final int add(Attribute value)
	{
		NodeUtils.checkNotNull(value, "value");
		NodeUtils.addItem(this.items, value);

		// The result is the last position, one less than the count; e.g. with three items it
		// returns 2.
		return this.items.size() - 1;
	}

	/**
	 * Removes all the attributes from the collection.
	 */
	final void clear()
	{
		this.items.clear();
	}

	/**
	 * Creates a copy of this instance of attribute list.
	 */
	final AttributeList copy()
	{
		AttributeList attributeList = new AttributeList();
		// Each attribute is copied, so setting a value on the new list leaves this list's
		// attributes unchanged.
		for (Attribute attribute : this.items)
			NodeUtils.addItem(attributeList.items, attribute.copy());
		
		return attributeList;
	}

	private ArrayList<Attribute> items = new ArrayList<Attribute>();
}
