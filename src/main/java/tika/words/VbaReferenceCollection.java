package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;

/**
 Represents a collection of VbaReference objects referenced by a VBA project.
 */
public final class VbaReferenceCollection implements Iterable<VbaReference>
{
	/**
	 * The owning project is invalidated by every removal.
	 */
	VbaReferenceCollection(VbaProject project)
	{
		this.project = project;
	}

	/**
	 * Removes the first occurrence of the specified reference from this collection.
	 * 
	 * @param reference The reference to remove from the collection.
	 */
	public final void remove(VbaReference reference)
	{
		// Invalidates even when the reference was absent; matching follows equals.
		this.mList.remove(reference);
		this.project.invalidate();
	}

	/**
	 * Removes the reference at the specified index of the collection.
	 * 
	 * @param index The index of VbaReference to remove.
	 */
	public final void removeAt(int index)
	{
		// An out-of-range index throws before the project is invalidated.
		this.mList.remove(index);
		this.project.invalidate();
	}

	/**
	 * Unlike the removals, adding does not invalidate the project.
	 */
	final void add(VbaReference item)
	{
		CollectionUtil.add(mList, item);
	}

	final VbaReferenceCollection copy()
	{
		VbaReferenceCollection refs = new VbaReferenceCollection(this.project);

		for (VbaReference modRef : this.mList)
		{
			// Each reference is a shallow clone; see cloneReference.
			refs.add(modRef.cloneReference());
		}

		return refs;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final Iterator<VbaReference> iterator()
	{
		return mList.iterator();
	}

	/**
	 * Gets number of elements contained.
	 */
	public final int getCount()
	{
		return mList.size();
	}

	/**
	 * Gets the reference at the specified index.
	 */
	public final VbaReference get(int index)
	{
		return this.mList.get(index);
	}

	private ArrayList<VbaReference> mList = new ArrayList<VbaReference>();
	private VbaProject project;
}
