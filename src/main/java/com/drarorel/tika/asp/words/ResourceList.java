/*
 * Holds ResourceItems in insertion order. findById walks them from the start and returns the first
 * item whose id matches according to MessageFormatter.areEqual, or null when none matches.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ResourceList
{
    final void add(com.drarorel.tika.asp.words.ResourceItem item)
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.addTo(items, item);
    }

    final com.drarorel.tika.asp.words.ResourceItem findById(String id)
    {
        for (com.drarorel.tika.asp.words.ResourceItem resourceItem : items)
        {
            com.drarorel.tika.asp.words.ResourceItem item;
            item = resourceItem;
            // The scan stops at the first match, so with a duplicate id the earliest-added item is
            // returned.
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(item.getId(), id))
                return item;
        }

        return null;
    }

    private ArrayList<com.drarorel.tika.asp.words.ResourceItem> items;

    ResourceList()
    {
        items = new ArrayList<>();
    }
}
