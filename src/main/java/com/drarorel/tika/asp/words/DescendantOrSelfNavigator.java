/*
 * Returns the node itself first, followed by the depth-first list that ChildrenNavigator (axis 3)
 * builds from it.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class DescendantOrSelfNavigator extends NavigatorBase
{
    public DescendantOrSelfNavigator(DataModel model, boolean flagged)
    {
        super(model, flagged);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode cp)
    {
        ArrayList<DiagramNode> nodes = new ArrayList<>();
        com.drarorel.tika.asp.words.internal.NodeUtils.add(nodes, cp);
        com.drarorel.tika.asp.words.internal.NodeUtils.addAll(nodes, this.navigateWith(3, cp));
        return nodes;
    }

}
