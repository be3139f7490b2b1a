package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

/// <summary>
/// Represents a collection of Part objects.
/// </summary>
final class PartCollection implements Iterable<Part>
{
    /// <summary>
    /// Adds a specified item
    /// </summary>
    /// <param name="item">Part to add.</param>
    final void add(Part item)
    {
        CollectionUtil.addItem(parts, item);
    }

    /// <summary>
    /// Returns an enumerator that can be used to iterate through the collection.
    /// </summary>

    @Override public final Iterator<Part> iterator()
    {
        // This iterates the live list, so adding or clearing during iteration makes ArrayList
        // throw ConcurrentModificationException.
        return parts.iterator();
    }

    /// <summary>
    /// Removes all items from the collection
    /// </summary>
    final void clear()
    {
        parts.clear();
    }

    /// <summary>
    /// The number of elements actually contained in the collection.
    /// </summary>
    final int getCount()
    {
        return parts.size();
    }

    /// <summary>
    /// Creates the exact copy of this PartCollection.
    /// </summary>
    final PartCollection copy()
    {
        PartCollection copy = new PartCollection();
        // Each Part is copied through Part.copy, so the two collections hold different Part
        // objects.
        for (Part e : this)
            copy.add(e.copy());

        return copy;
    }

    private ArrayList<Part> parts = new ArrayList<>();
}
