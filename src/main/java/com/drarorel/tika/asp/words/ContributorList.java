/*
 * Ordered list of Contributor objects with iteration, a count and a deep copy that duplicates each
 * person.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The persons of a document's people part, in document order, supporting a deep copy.
 */
final class ContributorList
	implements Cloneable, Iterable<Contributor>
{
	@Override
	public final Iterator<Contributor> iterator()
	{
		return contributors.iterator();
	}

	/**
	 * The clone shares the original list, so it gets a fresh list before the copies are added;
	 * otherwise the copies would be appended to the source.
	 */
	final ContributorList deepCopy()
	{
		ContributorList copy;
		try
		{
			copy = (ContributorList) clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
		copy.contributors = new ArrayList<Contributor>();

		// Each person is copied, so edits to the copy's entries do not reach the source list.
		for (Contributor contributor : this)
			copy.addContributor(contributor.copy());

		return copy;
	}

	final void addContributor(Contributor contributor)
	{
		NodeUtils.addItem(contributors, contributor);
	}

	final int getCount()
	{
		return contributors.size();
	}

	/**
	 * Not final, because deepCopy replaces it on the clone.
	 */
	private ArrayList<Contributor> contributors = new ArrayList<Contributor>();
}
