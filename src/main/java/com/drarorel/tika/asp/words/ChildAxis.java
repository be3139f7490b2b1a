/*
 * Returns a one-element list holding the model's document point, whatever point is passed in.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ChildAxis extends NavigatorBase {
    public ChildAxis(DataModel dataModel,
            boolean removeTransition) {
        super(dataModel, removeTransition);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode point) {
        ArrayList<DiagramNode> list = new ArrayList<DiagramNode>();
        // The point argument is never read, so the result depends only on the model.
        NodeUtils.addItem(list, getModel().getDocumentPoint());
        return list;
    }
}
