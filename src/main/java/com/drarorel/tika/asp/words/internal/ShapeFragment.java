/*
 * Wraps a growing list of shape nodes. The no-argument constructor starts it empty, the other
 * seeds it with one node, and add appends further nodes in drawing order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The drawable pieces one shape node breaks into when it is rendered with effects: its fill and
 * its outline as separate nodes (an outline may add further nodes, such as arrow heads), in
 * drawing order.
 */
public final class ShapeFragment
{
    public ShapeFragment()
    {
    }

    public ShapeFragment(ShapeNode node)
    {
        add(node);
    }

    public final void add(ShapeNode node)
    {
        this.nodes.add(node);
    }

    /**
     * The nodes of this fragment, in drawing order.
     */
    public final ArrayList<ShapeNode> getFragmentNodes()
    {
        // This is the live list, so changes made through it change the fragment.
        return this.nodes;
    }

    private final ArrayList<ShapeNode> nodes = new ArrayList<ShapeNode>();
}
