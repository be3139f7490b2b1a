/*
 * Finds the transition linked to a point and, when one exists, returns a list that the base
 * class's addTarget fills from it.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ConnectedNodeAxis extends NavigatorBase {
    public ConnectedNodeAxis(DataModel dataModel,
            boolean removeTransition) {
        super(dataModel, removeTransition);
    }

    @Override
    public final ArrayList<DiagramNode> navigate(DiagramNode point) {
        ArrayList<DiagramNode> list = new ArrayList<DiagramNode>();

        Transition connection;

        // For type 2 the model looks up the incoming transition by the point's owner id. For types
        // 3 and 5 it looks the transition up by the point's target id. Type 1 and every other type
        // return an empty list.
        switch (point.getType()) {
        case 1:
            return list;

        case 2:
            connection = getModel().getIncomingTransition(point.getOwner());
            break;

        case 3:
        case 5:
            connection = getModel().findTransition(point.getTarget());
            break;

        default:
            return list;
        }

        // A null lookup result also gives an empty list rather than null.
        if (connection == null) {
            return list;
        }

        addTarget(list, connection);
        return list;
    }
}
