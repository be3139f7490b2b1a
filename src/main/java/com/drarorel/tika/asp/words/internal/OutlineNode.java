/*
 * Node of the outline tree. Position is the depth, which addChild sets to the parent's position
 * plus one, while level is set separately and can differ from the depth when no fillers are
 * created. getChildren returns the live list, and isExpanded and getData carry what the builder
 * stored.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class OutlineNode
{
    public OutlineNode()
    {
    }


    public final void addChild(OutlineNode node)
    {
        // Parent and depth are set before the node is added, so the node is fully linked once it
        // is in the list.
        node.parent = this;
        node.position = position + 1;
        NodeUtils.addToList(children, node);
    }


    public final OutlineNode getParent()
    {
        return parent;
    }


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


    public final int getPosition()
    {
        return position;
    }


    public final void setPosition(int value)
    {
        position = value;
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

    private ArrayList<OutlineNode> children = new ArrayList<OutlineNode>();
    private OutlineNode parent;
    private int level;
    private int position;
    private boolean expanded;
    private Object data;
}
