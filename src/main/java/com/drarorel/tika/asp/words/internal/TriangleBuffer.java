/*
 * Flattens a cubic Bézier curve into sections by repeated halving. The constructor runs
 * addSections once on the whole curve; each call either stores the piece's start, middle and end
 * in three parallel lists, or splits the piece in two and recurses, left half first. Points are
 * packed longs, unpacked by x and y and packed again by mid.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The sections of a cubic Bézier curve, each kept as the triangle of its start point, the point of
 * the curve halfway through the section, and its end point. The curve is halved (de Casteljau)
 * until each piece is flat to within a quarter of a point, so a section can stand for its piece
 * of the curve; consecutive sections share their end and start points. A straight curve gives
 * one section.
 */
public final class TriangleBuffer
{
    /** How far the control points of a section may lie from its chord. */
    private static final float TOLERANCE = 0.25F;

    /** The most times a piece is halved, at most 2^10 sections. */
    private static final int MAX_DEPTH = 10;

    public TriangleBuffer(CurveSegment curve)
    {
        // Depth starts at 0, so at most MAX_DEPTH halvings happen along any branch.
        addSections(curve.getStart(), curve.getControl1(), curve.getControl2(), curve.getEnd(), 0);
    }

    /**
     * The number of sections; at least 1.
     */
    public int getCount()
    {
        return starts.size();
    }

    public long getSectionStart(int index)
    {
        return starts.get(index);
    }

    /**
     * The point of the curve at the middle of the section's parameter range.
     */
    public long getSectionMiddle(int index)
    {
        return middles.get(index);
    }

    public long getSectionEnd(int index)
    {
        return ends.get(index);
    }

    private void addSections(long p0, long p1, long p2, long p3, int depth)
    {
        // The depth cap ends the recursion: a piece at depth 10 is stored even if it is not yet
        // flat.
        if (depth >= MAX_DEPTH || isFlat(p0, p1, p2, p3))
        {
            starts.add(p0);
            // The middle is evaluated on the piece's own control points, so 0.5 there is the
            // midpoint of the piece's share of the whole curve.
            middles.add(new CurveSegment(p0, p1, p2, p3).pointAt(0.5F));
            ends.add(p3);
            return;
        }

        // Split at t = 0.5.
        long p01 = mid(p0, p1);
        // de Casteljau at t = 0.5: for (0,0), (0,4), (4,4), (4,0) this gives p01 (0,2), p12 (2,4),
        // p23 (4,2), p012 (1,3), p123 (3,3) and p0123 (2,3), the curve point shared by both
        // halves.
        long p12 = mid(p1, p2);
        long p23 = mid(p2, p3);
        long p012 = mid(p01, p12);
        long p123 = mid(p12, p23);
        long p0123 = mid(p012, p123);

        // Left half first, so the lists hold the sections in curve order.
        addSections(p0, p01, p012, p0123, depth + 1);
        addSections(p0123, p123, p23, p3, depth + 1);
    }

    private static boolean isFlat(long p0, long p1, long p2, long p3)
    {
        return distanceToChord(p1, p0, p3) <= TOLERANCE && distanceToChord(p2, p0, p3) <= TOLERANCE;
    }

    /**
     * The distance of point from the line through a and b; from a itself when a and b coincide.
     */
    private static double distanceToChord(long point, long a, long b)
    {
        // The cross product of the point's offset with the chord, divided by the chord length: for
        // a = (0,0), b = (4,0) and the point (1, 0.2), |1*0 - 0.2*4| / 4 = 0.2, within the
        // tolerance.
        double ax = x(a), ay = y(a);
        double dx = x(b) - ax, dy = y(b) - ay;
        double px = x(point) - ax, py = y(point) - ay;
        double length = Math.sqrt(dx * dx + dy * dy);
        // Coincident ends leave no line, and measuring to a avoids dividing by zero.
        if (length == 0.0)
            return Math.sqrt(px * px + py * py);
        return Math.abs(px * dy - py * dx) / length;
    }

    private static long mid(long a, long b)
    {
        // Averages in float and packs the result back with FixedPoint.pack.
        return FixedPoint.pack((x(a) + x(b)) / 2.0F, (y(a) + y(b)) / 2.0F);
    }

    private static float x(long point)
    {
        return Float.intBitsToFloat((int) point);
    }

    private static float y(long point)
    {
        return FixedPoint.getY(point);
    }

    /**
     * Parallel lists: the same index in each describes one section.
     */
    private final ArrayList<Long> starts = new ArrayList<Long>();
    private final ArrayList<Long> middles = new ArrayList<Long>();
    private final ArrayList<Long> ends = new ArrayList<Long>();
}
