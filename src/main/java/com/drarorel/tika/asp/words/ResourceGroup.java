/*
 * Wraps one ResourceList created at construction; getItemList returns that same list each time, so
 * items added through it are found by later lookups.
 */
package com.drarorel.tika.asp.words;

final class ResourceGroup
{
    final com.drarorel.tika.asp.words.ResourceList getItemList()
    {
        return itemList;
    }

    private com.drarorel.tika.asp.words.ResourceList itemList;

    ResourceGroup()
    {
        itemList = new ResourceList();
    }
}
