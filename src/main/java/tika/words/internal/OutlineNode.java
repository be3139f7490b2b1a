/*
 * Outline tree node. Callers set the level, while depth is derived from the parent when the node
 * is appended, so the two can differ. Children keep insertion order, and each node carries an
 * expanded flag and an arbitrary data object.
 */
package tika.words.internal;

import java.util.ArrayList;

final class OutlineNode
{
    /**
     * Sets the child's parent and a depth one deeper than this node. The node is not removed from
     * any earlier parent's list.
     */
    public final void appendChild(OutlineNode node)
    {
        node.parent = this;
        node.depth = depth + 1;
        CollectionUtil.addItem(children, node);
    }

    public final OutlineNode getParent()
    {
        return parent;
    }

    /**
     * Changes only this link, and no children list is updated.
     */
    public final void setParent(OutlineNode value)
    {
        parent = value;
    }

    public final int getLevel()
    {
        return level;
    }

    public final void setLevel(int value)
    {
        level = value;
    }

    public final int getDepth()
    {
        return depth;
    }

    public final void setDepth(int value)
    {
        depth = value;
    }

    public final ArrayList<OutlineNode> getChildren()
    {
        return children;
    }

    public final boolean isExpanded()
    {
        return expanded;
    }

    public final void setExpanded(boolean value)
    {
        expanded = value;
    }

    public final Object getData()
    {
        return data;
    }

    public final void setData(Object value)
    {
        data = value;
    }

    private OutlineNode parent;
    private int level;
    private int depth;
    private ArrayList<OutlineNode> children = new ArrayList<OutlineNode>();
    private boolean expanded;
    private Object data;
}
