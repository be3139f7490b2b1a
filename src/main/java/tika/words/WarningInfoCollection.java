package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A collection of warnings that also acts as a warning callback.
 */
public class WarningInfoCollection implements IWarningCallback, Iterable<WarningInfo>
{
    /**
     * Returns the number of elements in the collection. This can also be seen
     * as the index of the one-past-end element in the collection.
     */
    public int getCount()
    {
        // The count is also the first index that get() rejects.
        return warnings.size();
    }

    /**
     * Gets the element at the specified 0-based index.
     */
    public WarningInfo get(int index)
    {
        // Throws IndexOutOfBoundsException when index is negative or not less than getCount().
        return warnings.get(index);
    }

    /**
     * Returns an enumerator that can iterate through the elements of the collection.
     */
    @Override
    public Iterator<WarningInfo> iterator()
    {
        // This is the list's own iterator, so calling clear() or adding a warning while iterating
        // makes the next step throw ConcurrentModificationException.
        return warnings.iterator();
    }

    /**
     * Clears the collection.
     */
    public void clear()
    {
        this.warnings.clear();
    }

    /**
     * Receives a warning and adds it to the collection.
     *
     * @param info Information about the warning.
     */
    @Override
    public void warning(WarningInfo info)
    {
        // Every warning reported through this callback ends up in the same list that get() and
        // iterator() read.
        CollectionUtil.add(this.warnings, info);
    }

	private ArrayList<WarningInfo> warnings = new ArrayList<WarningInfo>();
}
