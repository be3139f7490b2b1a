/*
 * Keeps FormControl entries in the order they are added. findById returns the first entry whose id
 * MessageFormatter.areEqual matches, or null.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class StyleList2
{
    final void addEntry(FormControl entry)
    {
        CollectionUtil.addItem(entries, entry);
    }

    final FormControl findById(String id)
    {
        for (FormControl entry : entries)
        {
            if (MessageFormatter.areEqual(entry.getId(), id))
                return entry;
        }

        return null;
    }

    private ArrayList<FormControl> entries = new ArrayList<FormControl>();
}
