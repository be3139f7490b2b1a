/*
 * Builds an outline tree from bookmarks and headings in the order they are added. Each added node
 * attaches under the most recent node with a lower level. The current pointer carries that
 * position between calls, so call order shapes the tree. Bookmark levels come from name mappings
 * copied from the options at construction. Later edits to those mappings are not seen.
 */
package tika.words.internal;

import java.util.Iterator;
import java.util.Map;

final class OutlineBuilder
{
    /**
     * Field initializers run before this body, so levelByName already exists when
     * loadLevelMappings fills it. The root has level 0 and depth 0.
     */
    public OutlineBuilder(OutlineOptions options)
    {
        this.options = options;
        root = new OutlineNode();
        root.setLevel(0);
        root.setDepth(0);
        current = root;
        loadLevelMappings();
    }

    /**
     * Keys are run through Bookmark.decodeName before storage.
     */
    private void loadLevelMappings()
    {
        Iterator iterator = options.getLevelMappings().iterator();
        while (iterator.hasNext())
        {
            Map.Entry mapping = (Map.Entry)iterator.next();
            String key = Bookmark.decodeName((String)mapping.getKey());
            ((AttrMap)levelByName).put(key, mapping.getValue());
        }
    }

    /**
     * The level is the mapped one for the bookmark's name, or the options default when the name is
     * not mapped. Level 0 and internal bookmarks are refused, and false tells the caller nothing
     * was added.
     */
    public final boolean addBookmark(Bookmark bookmark, Object data)
    {
        int level = CollectionUtil.getValueOrDefault(levelByName,
                bookmark.getName(), Integer.valueOf(options.getDefaultBookmarksOutlineLevel())).intValue();
        if (level == 0 || bookmark.isInternal())
        {
            return false;
        }
        OutlineNode node = new OutlineNode();
        node.setLevel(level);
        node.setData(data);
        attach(node);
        return true;
    }

    /**
     * Heading levels are shifted up by one. With headingsOutlineLevels = 3, headings 0, 1 and 2
     * become outline levels 1, 2 and 3, and heading 3 or higher is refused.
     */
    public final boolean addHeading(Heading heading, Object data)
    {
        if (heading.getLevel() >= options.getHeadingsOutlineLevels()) return false;
        OutlineNode node = new OutlineNode();
        node.setLevel(heading.getLevel() + 1);
        node.setData(data);
        attach(node);
        return true;
    }

    /**
     * A level at or below the root's 0 is not attached anywhere.
     */
    private void attach(OutlineNode node)
    {
        if (node.getLevel() <= root.getLevel())
        {
            node.setParent(null);
            return;
        }

        node.setExpanded(node.getLevel() <= options.getExpandedOutlineLevels());

        // Climbs until current has a lower level. The root's level 0 ends the climb, since only
        // positive levels get here.
        while (node.getLevel() <= current.getLevel())
        {
            current = current.getParent();
        }

        if (options.getCreateMissingOutlineLevels())
        {
            // Fills skipped levels with empty nodes whose level equals their depth. A level-3 node
            // added under the root gets gap nodes at depths 1 and 2 and itself lands at depth 3.
            while (node.getLevel() > current.getDepth() + 1)
            {
                OutlineNode gap = new OutlineNode();
                current.appendChild(gap);
                gap.setLevel(gap.getDepth());
                gap.setExpanded(gap.getDepth() <= options.getExpandedOutlineLevels());
                current = gap;
            }
        }

        current.appendChild(node);
        current = node;
    }

    private OutlineNode root;
    private OutlineNode current;
    private OutlineOptions options;

    public final OutlineNode getRoot()
    {
        return root;
    }
    private AttrMap<Integer> levelByName = new AttrMap<Integer>(false);
}
