/*
 * Searches the sections in the order they were added and returns the first FormControl found by id
 * in any section's list. Returns null if none matches.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CollectionUtil;

final class StyleRegistry3
{
    final FormControl findEntry(String id)
    {
        for (int idx = 0; idx < sections.size(); idx++)
        {
            FormControl entry = sections.get(idx).getIndex().findById(id);
            if (entry != null)
                return entry;
        }

        return null;
    }

    final void addSection(StyleSection section)
    {
        CollectionUtil.addItem(sections, section);
    }

    private ArrayList<StyleSection> sections = new ArrayList<StyleSection>();
}
