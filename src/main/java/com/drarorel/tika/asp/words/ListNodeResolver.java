/*
 * Finds or creates the ListState that a list level style should continue, caching ListState nodes
 * by the list id of the style's level. getOrCreateNode looks up a fitting node, adding a new
 * document list when none fits, and then writes the style into that node. clearCache forgets every
 * cached node, so later requests start new lists.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;

final class ListNodeResolver
{
    private Document document;

    ListNodeResolver(Document document)
    {
        this.document = document;
        this.nodesByListId = new HashMap<Integer, ArrayList<ListState>>();
    }

    final ListState getOrCreateNode(int outlineId, ListLevelStyle listStyle) throws Exception
    {
        ListState node = findOrCreateNode(outlineId, listStyle);
        listStyle.writeTo(node);
        return node;
    }

    final void clearCache()
    {
        this.nodesByListId.clear();
    }

    private ListState findOrCreateNode(int newListNeeded, ListLevelStyle listStyle) {
        Ref<ArrayList<ListState>> listRef = new Ref<ArrayList<ListState>>(null);

        // tryGetValue fills listRef when the id is cached. On a miss, an empty list is stored
        // under the id so that any node created below lands in it.
        boolean newListNeeded1 = !NodeUtils.tryGetValue(this.nodesByListId, Integer.valueOf(listStyle.getLevel().getListId()), listRef);

        ArrayList<ListState> nodeList = listRef.get();
        if (newListNeeded1) {
            nodeList = new ArrayList<ListState>();
            NodeUtils.put(this.nodesByListId, Integer.valueOf(listStyle.getLevel().getListId()), nodeList);
        }

        // Scans from the newest node to the oldest and returns the first one whose level number is
        // not greater than the requested level and that matchesAll the style. Example: with nodes
        // at levels 0 then 2 and a request at level 1, the level 2 node is skipped and the level 0
        // node is used if it matches.
        for (int i = nodeList.size() - 1; i >= 0; i--) {
            ListState node = nodeList.get(i);

            if ((listStyle.getLevel().getListLevelNumber() >= node.getLevelNumber()) &&
                (listStyle.matchesAll(node))) {
                return node;
            }
        }

        // When no node fits, a new list is added to the document using the first argument of
        // getOrCreateNode and is cached under this list id.
        List aspList = this.document.getLists().add(newListNeeded);

        ListState node = new ListState(aspList, listStyle.getLevel().getListLevelNumber());

        NodeUtils.<ListState>add(nodeList, node);

        return node;
    }

    private HashMap<Integer, ArrayList<ListState>> nodesByListId;
}
