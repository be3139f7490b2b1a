/*
 * Ordered, growable list of alternate font name records, appended in read order and fetched by
 * index; getItem throws when the index is out of range.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class FontFamilyList2
{
	final void add(FontAltName item)
	{
		CollectionUtil.add(items, item);
	}
	public final FontAltName getItem(int index)
	{
		return items.get(index);
	}
	final int getCount()
	{
		return items.size();
	}

	private ArrayList<FontAltName> items = new ArrayList<FontAltName>();
}
