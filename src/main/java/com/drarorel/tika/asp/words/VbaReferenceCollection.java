/*
 * Ordered list of a project's references. The public removals call invalidateCache on the owner so
 * its cached storage is rebuilt, while the package-private add used during loading does not
 * invalidate.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

public final class VbaReferenceCollection implements Iterable<VbaReference>
{
	VbaReferenceCollection(VbaProject project)
	{
		this.project = project;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Iterator<VbaReference> iterator()
	{
		return references.iterator();
	}

	public final int getCount()
	{
		return references.size();
	}

	/**
	 * Index bounds are checked by ArrayList, so an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public final VbaReference get(int index)
	{
		return references.get(index);
	}

	public final void remove(VbaReference item)
	{
		references.remove(item);
		project.invalidateCache();
	}

	public final void removeAt(int index)
	{
		references.remove(index);
		project.invalidateCache();
	}

	private ArrayList<VbaReference> references = new ArrayList<VbaReference>();

	final void add(VbaReference reference)
	{
		NodeUtils.add(references, reference);
	}

	/**
	 * Each reference is copied shallowly into a new list that keeps the same owning project.
	 */
	final VbaReferenceCollection copy()
	{
		VbaReferenceCollection collection = new VbaReferenceCollection(project);
		for (VbaReference reference : references)
			collection.add(reference.copy());

		return collection;
	}

	private VbaProject project;
}
