/*
 * Returns the entries after a node in the flat AttributeNavigator list of its axis-8 neighbour, or
 * an empty list when either is missing.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class FollowingSiblingNavigator extends NavigatorBase
{
    public FollowingSiblingNavigator(DataModel model, boolean flagged)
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
        ArrayList<DiagramNode> allNodes = this.navigateWith(2, parent);
        if (!allNodes.contains(cp))
        {
            cp.getType();
            this.isFlagged();
            return new ArrayList<>();
        }
        int index = allNodes.indexOf(cp);
        // For [a, cp, b, c], index is 1, so the range starts at 2 with count 4 - 1 - 1 = 2, giving
        // [b, c].
        return com.drarorel.tika.asp.words.internal.NodeUtils.getRange(allNodes, index + 1, allNodes.size() - index - 1);
    }
}
