/*
 * Returns a new one-element list containing exactly the point it was given, so navigating from a
 * node yields that node itself.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class SelfAxis extends NavigatorBase {
    public SelfAxis(DataModel dataModel,
            boolean removeTransition) {
        super(dataModel, removeTransition);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode point) {
        ArrayList<DiagramNode> list = new ArrayList<DiagramNode>();
        NodeUtils.addItem(list, point);
        return list;
    }
}
