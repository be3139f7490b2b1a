/*
 * Returns the points AttributeNavigator (axis 2) gives for a node, and after each type-2 point
 * inserts that point's own results from this navigator (axis 3) by recursion, giving a
 * depth-first, pre-order list.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ChildrenNavigator extends NavigatorBase
{
    public ChildrenNavigator(DataModel model, boolean flagged)
    {
        super(model, flagged);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode cp)
    {
        ArrayList<DiagramNode> next = this.navigateWith(2, cp);
        ArrayList<DiagramNode> nodes = new ArrayList<>();
        for (DiagramNode p : next)
        {
            com.drarorel.tika.asp.words.internal.NodeUtils.add(nodes, p);
            if (p.getType() == 2)
            {
                com.drarorel.tika.asp.words.internal.NodeUtils.addAll(nodes, this.navigateWith(3, p));
            }
        }
        return nodes;
    }

}
