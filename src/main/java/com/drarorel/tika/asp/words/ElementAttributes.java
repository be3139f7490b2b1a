/*
 * Keeps an element's attributes in insertion order, in a list that is created on the first add and
 * dropped by trim when empty. add keeps the first attribute of each name, set replaces in place,
 * and remove takes out the first match. Every lookup goes through getAttribute's linear scan, so
 * each of these calls takes time proportional to the attribute count.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Attributes of an output element. The backing list is created lazily and may become null again
 * after trim, so every method checks for null.
 */
final class ElementAttributes implements Iterable<HtmlAttribute>
{
	private ArrayList<HtmlAttribute> attributes;

	/**
	 * A name already present keeps its first attribute; the new one is dropped silently.
	 */
	final void add(HtmlAttribute attribute)
	{
		if (attributes == null)
		{
			attributes = new ArrayList<HtmlAttribute>();
		}

		// For example, adding "style" and then "style" again leaves a single entry, the first one.
		if (getAttribute(attribute.getName()) == null)
		{
			NodeUtils.add(attributes, attribute);
		}
	}

	/**
	 * Unlike add, an attribute of the same name is replaced in its place.
	 */
	final void set(HtmlAttribute attribute)
	{
		// When the name is absent, set falls back to add, which also creates the list if needed.
		HtmlAttribute existing = getAttribute(attribute.getName());
		if (existing == null)
		{
			add(attribute);
			return;
		}

		// The replacement takes the old attribute's index, so the order in which attributes are
		// written stays the same.
		attributes.set(attributes.indexOf(existing), attribute);
	}

	final void remove(String name)
	{
		if (attributes == null)
		{
			return;
		}

		HtmlAttribute attribute = getAttribute(name);
		if (attribute == null)
		{
			return;
		}

		attributes.remove(attribute);
	}

	@Override
	public final Iterator<HtmlAttribute> iterator()
	{
		if (attributes == null)
		{
			// Returning a fresh empty iterator lets for-each loops run over an element that has no
			// list.
			return new ArrayList<HtmlAttribute>().iterator();
		}

		return attributes.iterator();
	}

	final void write(HtmlDocumentWriter writer)
	{
		if (attributes == null)
		{
			return;
		}

		for (HtmlAttribute attribute : attributes)
		{
			attribute.write(writer);
		}
	}

	final void trim()
	{
		if (attributes != null)
		{
			// trimToSize drops only spare capacity; every entry stays.
			if (attributes.size() > 0)
			{
				attributes.trimToSize();
			}
			else
			{
				//Free some memory space by removing empty list.
				attributes = null;
			}
		}
	}

	final int getCount()
	{
		if (attributes != null)
		{
			return attributes.size();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Linear search returning the first attribute with that name, or null.
	 */
	final HtmlAttribute getAttribute(String name)
	{
		if (attributes == null)
		{
			return null;
		}

		for (int i = 0; i < attributes.size(); i++)
		{
			HtmlAttribute attribute = attributes.get(i);

			if (MessageFormatter.areEqual(attribute.getName(), name))
			{
				return attribute;
			}
		}

		return null;
	}
}
