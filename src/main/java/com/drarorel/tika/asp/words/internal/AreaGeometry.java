/*
 * Wraps a java.awt.geom.Area so clipping code can combine regions in place. Every operation
 * changes only this region and leaves the other operand as it was.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * A region built from rectangles and paths and combined with the set operations of a clipping
 * region. It starts empty; makeClosed turns it into the infinite region.
 */
public final class AreaGeometry
{
    /**
     * Coordinates beyond any page, standing in for the infinite region.
     */
    private static final float INFINITE = 4194304f;

    public AreaGeometry()
    {
        area = new Area();
    }

    public AreaGeometry(RectF rect)
    {
        area = new Area(new Rectangle2D.Float(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
    }

    public AreaGeometry(Shape path)
    {
        area = new Area(path);
    }

    public final Area getArea()
    {
        return area;
    }

    public final void makeEmpty()
    {
        area.reset();
    }

    /**
     * Makes this the region that contains everything.
     */
    public final void makeClosed()
    {
        // A square from −4194304 to 4194304 on both axes. A new Area replaces the old one, so an
        // Area obtained earlier from getArea keeps its previous shape.
        area = new Area(new Rectangle2D.Float(-INFINITE, -INFINITE, 2 * INFINITE, 2 * INFINITE));
    }

    public final void union(AreaGeometry other)
    {
        area.add(other.area);
    }

    public final void intersect(AreaGeometry other)
    {
        area.intersect(other.area);
    }

    public final void xor(AreaGeometry other)
    {
        area.exclusiveOr(other.area);
    }

    /**
     * Keeps what this region covers outside the other one.
     */
    public final void difference(AreaGeometry other)
    {
        area.subtract(other.area);
    }

    /**
     * Keeps what the other region covers outside this one (the complement of this region within
     * the other).
     */
    public final void exclude(AreaGeometry other)
    {
        // Works on a copy of the other region, so that region is not changed. For example, with
        // this region a page box and the other the closed region, the result is everything outside
        // the page.
        Area result = new Area(other.area);
        result.subtract(area);
        area = result;
    }

    /**
     * Releases the region; it is empty afterwards.
     */
    public final void close()
    {
        area.reset();
    }

    private Area area;
}
