/*
 * Builds the chain of nodes reached by repeatedly taking the first node the axis-8 navigator
 * gives, starting from the given node and leaving that node out.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collections;

final class AncestorNavigator extends NavigatorBase
{
    public AncestorNavigator(DataModel model, boolean flagged)
    {
        super(model, flagged);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode cp)
    {
        ArrayList<DiagramNode> nodes = new ArrayList<>();
        DiagramNode curr = cp;
        DiagramNode parent;
        while ((parent = this.firstChild(curr)) != null)
        {
            com.drarorel.tika.asp.words.internal.NodeUtils.add(nodes, parent);
            curr = parent;
        }
        // Nodes were added nearest first, so reversing puts the farthest one first.
        Collections.reverse(nodes);
        return nodes;
    }
}
