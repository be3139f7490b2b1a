/*
 * Collects diagram points without duplicates by owner id and keeps them in the order they were
 * first added. The map answers the duplicate check and the list keeps the order.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class PointRegistry {
    public final void addPoint(DiagramNode point) {
        // A later point whose owner is already present is ignored, so the first one added wins.
        if (!this.pointsById.containsKey(point.getOwner())) {
            NodeUtils.putValue(this.pointsById, point.getOwner(), point);
            NodeUtils.addItem(this.points, point);
        }
    }

    public final void addAllPoints(ArrayList<DiagramNode> points) {
        for (DiagramNode point : points) {
            addPoint(point);
        }
    }

    public final ArrayList<DiagramNode> getPoints() {
        // Returns the internal list itself, so a caller's changes reach the registry's list but
        // not its id map.
        return points;
    }

    private HashMap<Key, DiagramNode> pointsById = new HashMap<Key, DiagramNode>();
    private ArrayList<DiagramNode> points = new ArrayList<DiagramNode>();
}
