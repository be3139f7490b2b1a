/*
 * Lists the points linked from a node of type 1 or 2 through its owner's outgoing transitions, in
 * ZOrderComparator order; every other type yields an empty list.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class AttributeNavigator extends NavigatorBase
{
    public AttributeNavigator(DataModel model, boolean flagged)
    {
        super(model, flagged);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode cp)
    {
        ArrayList<DiagramNode> nodes = new ArrayList<>();
        switch (cp.getType())
        {
            case 4:
                return nodes;
            case 3:
            case 5:
                return nodes;
            case 1:
            case 2:
                ArrayList<Transition> links = this.getModel().getOutgoingTransitions(cp.getOwner());
                for (int i = 0; i < links.size(); ++i)
                {
                    Transition curr = links.get(i);
                    // Each transition adds up to three points: its first-child point, its target
                    // point, then its next-sibling point, which is left out for the last
                    // transition when the navigator is flagged.
                    this.addNode(nodes, curr);
                    this.addSource(nodes, curr);
                    this.addNodeIfNotLast(nodes, curr, i == links.size() - 1);
                }
                return nodes;
            default:
                return nodes;
        }
    }

}
