/*
 * Returns the nodes that come after a node in the depth-first list ChildrenNavigator builds from
 * the node's axis-8 neighbour; the result is empty when there is no such neighbour or the node is
 * not in that list.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class FollowingNavigator extends NavigatorBase
{
    public FollowingNavigator(DataModel model, boolean flagged)
    {
        super(model, flagged);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode cp)
    {
        DiagramNode parent = this.firstChild(cp);
        if (parent == null)
        {
            return new ArrayList<>();
        }
        ArrayList<DiagramNode> allNodes = this.navigateWith(3, parent);
        if (!allNodes.contains(cp))
        {
            cp.getType();
            this.isFlagged();
            return new ArrayList<>();
        }
        int idx;
        // Types 3 and 5 start just past the node, and type 2 starts at the point owning its
        // incoming transition's next-sibling key; type 1 and other types give nothing.
        switch (cp.getType())
        {
            case 5:
            case 3:
                idx = allNodes.indexOf(cp) + 1;
                break;
            case 1:
                return new ArrayList<>();
            case 2:
                Transition trans = this.getModel().getIncomingTransition(cp.getOwner());
                idx = allNodes.indexOf(this.getModel().findPoint(trans.getNextSibling()));
                break;
            default:
                return new ArrayList<>();
        }
        // A count of size minus idx takes everything from idx to the end.
        return com.drarorel.tika.asp.words.internal.NodeUtils.getRange(allNodes, idx, allNodes.size() - idx);
    }

}
