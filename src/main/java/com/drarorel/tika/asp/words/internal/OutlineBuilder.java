/*
 * Builds a tree of OutlineNode entries from bookmarks and headings given in document order. The
 * field current holds the node attached last. Each new node climbs from current to the nearest
 * ancestor with a lower level, can get filler nodes for skipped depths, is added as a child there
 * and becomes the new current. A bookmark's level comes from the per-name map in the options,
 * which is copied and normalized once in the constructor, or from the default level. A heading of
 * level n becomes outline level n+1.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;
import java.util.Map;

final class OutlineBuilder
{
    public OutlineBuilder(OutlineOptions options)
    {
        this.options = options;
        root = new OutlineNode();
        root.setLevel(0);
        root.setPosition(0);
        current = root;
        loadDefaultLevels();
    }


    /**
     * Keys are passed through BookmarkName.normalize before they are stored, so the map holds
     * normalized names.
     */
    private void loadDefaultLevels()
    {
        for (Iterator<Map.Entry<String,Integer>> iter = options.getBookmarkOutlineLevels().iterator(); iter.hasNext();)
        {
            Map.Entry<String,Integer> entry = iter.next();
            String key = BookmarkName.normalize(entry.getKey());
            bookmarkLevels.add(key, entry.getValue());
        }
    }


    public final boolean addBookmark(BookmarkName name, Object dataOwner)
    {
        // A resolved level of 0, or a hidden bookmark, adds nothing; for example, with a default
        // of 1 and no map entry, the bookmark goes in at level 1.
        int b = bookmarkLevels.getOrDefault(name.getName(), options.getDefaultBookmarksOutlineLevel());
        if (b != 0 && !name.isHidden())
        {
            OutlineNode lastNode = new OutlineNode();
            lastNode.setLevel(b);
            lastNode.setData(dataOwner);
            attachNode(lastNode);
            return true;
        }
        return false;
    }


    public final boolean addHeading(Heading s, Object dataOwner)
    {
        // With headingsOutlineLevels 3, headings of levels 0, 1 and 2 become outline levels 1 to
        // 3, and level 3 is rejected.
        if (s.getLevel() >= options.getHeadingsOutlineLevels())
            return false;

        OutlineNode node;
        node = new OutlineNode();
        node.setLevel(s.getLevel() + 1);
        node.setData(dataOwner);
        attachNode(node);
        return true;
    }


    private void attachNode(OutlineNode node)
    {
        // Nodes at or below the root's level 0 are not attached; their parent is cleared and
        // current stays as it was.
        if (node.getLevel() <= root.getLevel())
        {
            node.setParent(null);
            return;
        }

        node.setExpanded(node.getLevel() <= options.getExpandedOutlineLevels());
        // The climb always ends at the latest at the root, because the root has level 0 and the
        // node's level is above it.
        while (node.getLevel() <= current.getLevel())
        {
            current = current.getParent();
        }

        if (options.getCreateMissingOutlineLevels())
        {
            // Compares the level with the depth (position), not with current's level. With current
            // at the root and a node of level 3, fillers are made at depths 1 and 2 with levels 1
            // and 2, and the node lands at depth 3.
            while (node.getLevel() > current.getPosition() + 1)
            {
                OutlineNode missingNode = new OutlineNode();
                current.addChild(missingNode);
                // The level is set after addChild, because addChild is what assigns the filler's
                // position.
                missingNode.setLevel(missingNode.getPosition());
                missingNode.setExpanded(missingNode.getPosition() <= options.getExpandedOutlineLevels());
                current = missingNode;
            }
        }

        current.addChild(node);
        current = node;
    }


    public final OutlineNode getRoot()
    {
        return root;
    }

    private OutlineOptions options;
    private OutlineNode root;
    private OutlineNode current;
    private OrderedMap<Integer> bookmarkLevels = new OrderedMap<>(false);
}
