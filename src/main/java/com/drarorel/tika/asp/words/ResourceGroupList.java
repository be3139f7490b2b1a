/*
 * Ordered list of ResourceGroups that can be searched by item id. findItem asks each group's list
 * in the order the groups were added and returns the first match, or null when no group has the
 * id.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ResourceGroupList
{
    final com.drarorel.tika.asp.words.ResourceItem findItem(String id)
    {
        com.drarorel.tika.asp.words.ResourceItem item;
        for (int i = 0; i < groups.size(); i++)
            if ((item = groups.get(i).getItemList().findById(id)) != null)
                return item;

        return null;
    }

    final void add(com.drarorel.tika.asp.words.ResourceGroup g)
    {
        com.drarorel.tika.asp.words.internal.NodeUtils.addTo(groups, g);
    }

    private ArrayList<com.drarorel.tika.asp.words.ResourceGroup> groups;

    ResourceGroupList()
    {
        groups = new ArrayList<>();
    }
}
