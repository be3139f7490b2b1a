/*
 * Acts as a layout item of kind 7 that owns a list of DataPoint objects. getInstance always
 * returns one static instance built with an empty list, so any change made through it is seen by
 * every caller. copy is deep for the points: the clone gets its own list filled with
 * DataPoint.copy results.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class PointList extends DiagramLayoutItem implements Cloneable
{
    @Override
    final void accept(LayoutDefVisitor visitor)
    {
        visitor.visitRun(this);
    }

    @Override
    final int getKind()
    {
        return 7;
    }

    final ArrayList<DataPoint> getPoints()
    {
        return this.points;
    }

    final void setPoints(ArrayList<DataPoint> points)
    {
        this.points = points;
    }

    public static PointList getInstance()
    {
        return PointList.shared;
    }

    @Override
    final DiagramLayoutItem copy()
    {
        final PointList result = (PointList)memberwiseClone();

        // Replaces the list that the shallow clone shares, so edits to the copy's points leave the
        // original's alone; this requires points to be non-null, because size() is called on it.
        result.points = new ArrayList<DataPoint>(this.points.size());
        for (final DataPoint point : this.points)
        {
            NodeUtils.add(result.points, point.copy());
        }

        return result;
    }

    @Override
    protected final Object memberwiseClone()
    {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PointList shared;
    private ArrayList<DataPoint> points;

    static {
        shared = new PointList();
        shared.points = new ArrayList<DataPoint>();
    }
}
