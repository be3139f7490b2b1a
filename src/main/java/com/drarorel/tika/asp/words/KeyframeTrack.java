/*
 * Holds the constraint list of a layout node and reports itself to a visitor through visitSection,
 * with kind 2. Nodes without their own list share one empty instance. copy gives each copy its own
 * list, so changing a copy's list leaves the shared empty list alone.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The constraint list (constrLst) of a diagram layout node: the constraints its layout applies,
 * in document order.
 */
final class KeyframeTrack extends DiagramLayoutItem implements Cloneable
{
    @Override
    final void accept(LayoutDefVisitor visitor)
    {
        visitor.visitSection(this);
    }

    @Override
    final int getKind()
    {
        return 2;
    }

    final ArrayList<CurvePoint> getItems()
    {
        return this.constraints;
    }

    final void setConstraints(ArrayList<CurvePoint> value)
    {
        // The list is stored by reference, not copied. Calling this on the shared empty instance
        // changes it for every node that uses it.
        this.constraints = value;
    }

    /**
     * The shared empty list a layout node starts with. Every call returns the same object.
     */
    static KeyframeTrack createEmpty()
    {
        return KeyframeTrack.empty;
    }

    /**
     * A copy with its own list holding the same constraints.
     */
    @Override
    final DiagramLayoutItem copy()
    {
        KeyframeTrack copy = (KeyframeTrack)memberwiseClone();
        copy.constraints = new ArrayList<CurvePoint>(this.constraints);
        return copy;
    }

    private ArrayList<CurvePoint> constraints;

    private static final KeyframeTrack empty;

    static
    {
        // The shared instance starts with an empty list rather than null, so copy() works on it.
        empty = new KeyframeTrack();
        empty.constraints = new ArrayList<CurvePoint>();
    }
}
