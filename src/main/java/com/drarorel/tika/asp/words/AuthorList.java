/*
 * Keeps an ordered list of distinct author names and uses each name's position as its index: add
 * returns the existing index for a duplicate name and appends new names at the end, while get
 * answers "Unknown" for any index past the end.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.CommonUtil;

final class AuthorList
{
	AuthorList(boolean addUnknown)
	{
		if (addUnknown) add("Unknown");
	}

	final int add(String author)
	{
		if (author == null) throw new NullPointerException("author");

		int idx;
		if ((idx = authors.indexOf(author)) == -1)
		{
			NodeUtils.addItem(authors, author);
			return authors.size() - 1;
		}
		return idx;
	}

	final String get(int index)
	{
		return index >= authors.size() ? "Unknown" : authors.get(index);
	}

	final int getCount()
	{
		return authors.size();
	}

	private ArrayList<String> authors = new ArrayList<String>();
}
