/*
 * Ignores the point and returns a new empty list on every call, so a caller may change the list
 * without affecting later calls.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class EmptyAxis extends NavigatorBase {
    public EmptyAxis(DataModel dataModel,
            boolean removeTransition) {
        super(dataModel, removeTransition);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode point) {
        return new ArrayList<DiagramNode>();
    }
}
