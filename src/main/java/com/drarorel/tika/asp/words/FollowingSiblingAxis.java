/*
 * Takes the node that firstChild gives for the point and lists nodes from it with navigateWith
 * mode 3. It then trims that list at the point's position.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FollowingSiblingAxis extends NavigatorBase {
    public FollowingSiblingAxis(DataModel dataModel,
            boolean removeTransition) {
        super(dataModel, removeTransition);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode point) {
        // A null from firstChild yields an empty list.
        DiagramNode parent = firstChild(point);
        if (parent == null) {
            return new ArrayList<DiagramNode>();
        }

        ArrayList<DiagramNode> list = navigateWith(3, parent);
        // When the point is not in the list, the whole list is returned untrimmed.
        if (!list.contains(point)) {
            point.getType();
            isFlagged();
            return list;
        }

        // Passes start 0 and the point's index to NodeUtils.getRange, so the point's position
        // bounds the result.
        return NodeUtils.getRange(list, 0, list.indexOf(point));
    }
}
