/*
 * Wraps an IntKeyMap from style identifier to LatentStyleEntry. put stores each entry under its
 * own identifier, lookups go by identifier or by position, and copy rebuilds the map with copied
 * entries.
 */
package com.drarorel.tika.asp.words;

/**
 * Style entries keyed by style identifier, so one entry per identifier.
 */
final class LatentStyleEntries implements Cloneable
{
    /**
     * Entries are copied one by one, so changing the copy never touches the original's entries.
     */
    final LatentStyleEntries copy() {
        LatentStyleEntries dest = (LatentStyleEntries)memberwiseClone();

        // The clone still shares the original map, so a new map is made before it is filled.
        dest.entries = new com.drarorel.tika.asp.words.internal.IntKeyMap<LatentStyleEntry>();

        for (int i = 0; i < entries.getCount(); i++)
        {
            LatentStyleEntry entry = entries.getValueAt(i);
            // All keys come from one map, so none repeats in the new map. Entries are added in the
            // original's index order.
            dest.entries.add(entries.getKeyAt(i), entry.copy());
        }

        return dest;
    }

    /**
     * An entry with an identifier already present replaces the old one.
     */
    final void put(LatentStyleEntry entry) {
        entries.set(entry.getStyleIdentifier(), entry);
    }

    final void clear() {
        entries.clear();
    }

    final LatentStyleEntry getById(int key) {
        return entries.get(key);
    }

    final LatentStyleEntry getAt(int index) {
        // index runs from 0 to getCount() - 1, in the map's own order.
        return entries.getValueAt(index);
    }

    final int getCount() {
        return entries.getCount();
    }


    private com.drarorel.tika.asp.words.internal.IntKeyMap<LatentStyleEntry> entries = new com.drarorel.tika.asp.words.internal.IntKeyMap<LatentStyleEntry>();

    private Object memberwiseClone() {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
