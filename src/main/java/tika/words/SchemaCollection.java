package tika.words;

import tika.words.internal.AttrMap;
import tika.words.internal.CollectionUtil;

import java.util.Iterator;

/// <summary>
/// Represents a collection of <see cref="SchemaEntry"/> objects.
/// The ordered items are string Uri (key) and SchemaEntry (value).
/// </summary>
final class SchemaCollection implements Iterable<SchemaEntry>
{
    /**
     * Adds the specified URI and location of the XML schema document.
     */
    final void add(String uri, String location)
    {
        // A null URI is rejected. A duplicate URI throws IllegalStateException and keeps the
        // existing entry.
        CollectionUtil.checkNotNull(uri, "uri");

        if (schemas.containsKey(uri))
            throw new IllegalStateException("Document already has attached schema with such Uri.");

        schemas.add(uri, new SchemaEntry(uri, location));
    }

    /// <summary>
    /// Removes all elements from the collection.
    /// </summary>
    final void clear()
    {
        schemas.clear();
    }

    /**
     * Gets an enumerator object that can be used to iterate through the collection.
     */

    @Override public final Iterator<SchemaEntry> iterator()
    {
        return schemas.getValues().iterator();
    }

    /**
     * Creates the exact copy of this SchemaCollection object.
     */
    final SchemaCollection copy()
    {
        // add builds new SchemaEntry objects, so the copy shares no entries and keeps URIs unique.
        SchemaCollection copy = new SchemaCollection();
        for (SchemaEntry entry : this)
            copy.add(entry.getUri(), entry.getLocation());

        return copy;
    }

    private AttrMap<SchemaEntry> schemas = new AttrMap<>();
}
