package com.drarorel.tika.asp.words;

/**
 * Style entries keyed by style identifier, so one entry per identifier.
 */
final class StyleEntryList2 implements Cloneable
{
    /**
     * Entries are copied one by one, so changing the copy never touches the original's entries.
     */
    final StyleEntryList2 copy() {
        StyleEntryList2 dest = (StyleEntryList2)memberwiseClone();

        dest.entries = new com.drarorel.tika.asp.words.internal.IntKeyMap<StyleEntry3>();

        for (int i = 0; i < entries.getCount(); i++)
        {
            StyleEntry3 entry = entries.getValueAt(i);
            dest.entries.add(entries.getKeyAt(i), entry.copy());
        }

        return dest;
    }

    /**
     * An entry with an identifier already present replaces the old one.
     */
    final void put(StyleEntry3 entry) {
        entries.set(entry.getStyleIdentifier(), entry);
    }

    final void clear() {
        entries.clear();
    }

    final StyleEntry3 getById(int key) {
        return entries.get(key);
    }

    final StyleEntry3 getAt(int index) {
        return entries.getValueAt(index);
    }

    final int getCount() {
        return entries.getCount();
    }


    private com.drarorel.tika.asp.words.internal.IntKeyMap<StyleEntry3> entries = new com.drarorel.tika.asp.words.internal.IntKeyMap<StyleEntry3>();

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
