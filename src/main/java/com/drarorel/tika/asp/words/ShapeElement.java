/*
 * Node of a shape tree that links to its children and parent and holds layout, format, animation
 * and point data. Each element builds its own SolverBuilder bound to itself. The two collect
 * methods gather elements whose owner is set and skip the rest.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import java.util.ArrayList;
import java.util.Iterator;

final class ShapeElement {
    public ArrayList<ShapeElement> children = new ArrayList();
    public DiagramLayoutNode brush;
    public KeyframeTrack effects = KeyframeTrack.createEmpty();
    public ArrayList<CurvePoint> extensions = new ArrayList();
    public PointList geometry = PointList.getInstance();
    public ShapeInfo style;
    public DiagramAlgorithm layout;
    public DiagramNode startPoint;
    public DiagramNode endPoint;
    public DiagramVariableList outline;
    public SolverBuilder handler;
    public AnimationNode owner;
    public ShapeElement parent;
    public ArrayList<DiagramNode> points;
    public DiagramVariableList shadowFormat;

    public ShapeElement() {
        // The builder receives this element while it is still being constructed, so the field
        // initializers above have already run.
        this.handler = new SolverBuilder(this);
    }

    /**
     * An element without an owner returns an empty list and hides its whole subtree. The element
     * itself is always included; the flag only chooses the order. For an owned A with an owned
     * child B, true gives [A, B] and false gives [B, A].
     */
    public final Iterable<ShapeElement> collectDescendants(boolean includeSelf) {
        ArrayList<ShapeElement> elements = new ArrayList();
        if (!hasOwner()) {
            return elements;
        }
        if (includeSelf) {
            NodeUtils.appendTo(elements, this);
        }
        Iterator localIterator = this.children.iterator();
        while (localIterator.hasNext()) {
            NodeUtils.appendTo(elements, ((ShapeElement) localIterator.next()).collectDescendants(includeSelf));
        }
        if (!includeSelf) {
            NodeUtils.appendTo(elements, this);
        }
        return elements;
    }

    /**
     * Never includes this element. Children without an owner are skipped along with their
     * subtrees. With true, only direct owned children are returned; with false, each owned child
     * is followed by its own owned descendants, recursively.
     */
    public final Iterable<ShapeElement> collectVisible(boolean includeSelf) {
        ArrayList<ShapeElement> elements = new ArrayList();
        Iterator localIterator = this.children.iterator();
        while (localIterator.hasNext()) {
            ShapeElement child = (ShapeElement) localIterator.next();
            if (child.hasOwner()) {
                NodeUtils.appendTo(elements, child);
                if (!includeSelf) {
                    NodeUtils.appendTo(elements, child.collectVisible(false));
                }
            }
        }
        return elements;
    }

    private boolean hasOwner() {
        return this.owner != null;
    }
}
