package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The backing list is created lazily and may become null again after trimToSize, so every method
 * checks for null.
 */
final class AttributeList3 implements Iterable<BaseAttribute>
{
	private ArrayList<BaseAttribute> attributes;

	final void add(BaseAttribute attribute)
	{
		if (attributes == null)
		{
			attributes = new ArrayList<BaseAttribute>();
		}

		// A name already present keeps its first attribute; the new one is dropped silently.
		if (findAttribute(attribute.getName()) == null)
		{
			CollectionUtil.add(attributes, attribute);
		}
	}

	final void remove(String name)
	{
		if (!StringUtil.isNotEmpty(name))
		{
		}

		if (attributes == null)
		{
			return;
		}

		BaseAttribute attribute = findAttribute(name);
		if (attribute == null)
		{
			return;
		}

		attributes.remove(attribute);
	}

	@Override
	public final Iterator<BaseAttribute> iterator()
	{
		if (attributes == null)
		{
			return new ArrayList<BaseAttribute>().iterator();
		}

		return attributes.iterator();
	}

	final void write(PrettyHtmlWriter writer)
	{
		if (attributes == null)
		{
			return;
		}

		for (BaseAttribute attribute : attributes)
		{
			attribute.write(writer);
		}
	}

	final void trimToSize()
	{
		if (attributes != null)
		{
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
	final BaseAttribute findAttribute(String name)
	{
		if (!StringUtil.isNotEmpty(name))
		{
		}

		if (attributes == null)
		{
			return null;
		}

		for (int i = 0; i < attributes.size(); i++)
		{
			BaseAttribute attribute = attributes.get(i);

			if (MessageFormatter.isEqual(attribute.getName(), name))
			{
				return attribute;
			}
		}

		return null;
	}
}
