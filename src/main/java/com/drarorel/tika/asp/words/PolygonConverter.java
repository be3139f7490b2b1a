/*
 * Collapses the outlines of a WrapPolygon into one point list for a WrapPoints. No outline gives
 * an empty list and one outline passes through unchanged; with several, all points are pooled and
 * convexHull replaces them with the hull. Points are longs read with x as float bits in the low 32
 * bits and y through FixedPoint.getY.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Turns a set of wrap outlines into the one outline a wrap polygon holds: a single outline is kept
 * as it is; several are joined into their convex hull, which surrounds them all.
 */
final class PolygonConverter
{
    private PolygonConverter()
    {
    }

    static WrapPoints toPoints(WrapPolygon polygons)
    {
        if (polygons.getCount() == 0)
            return new WrapPoints();
        // A single outline keeps its own order and any collinear or inner points, since it never
        // goes through the hull.
        if (polygons.getCount() == 1)
            return new WrapPoints(polygons.getPath(0).toPointArray());

        // The order of the pooled points does not matter, because convexHull sorts them.
        ArrayList<Long> all = new ArrayList<Long>();
        for (int i = 0; i < polygons.getCount(); i++)
        {
            for (long point : polygons.getPath(i).toPointArray())
                all.add(point);
        }
        return new WrapPoints(convexHull(all));
    }

    /**
     * The convex hull (Andrew's monotone chain), counter-clockwise in a y-up plane, without
     * collinear points.
     */
    private static long[] convexHull(ArrayList<Long> points)
    {
        Long[] sorted = points.toArray(new Long[0]);
        Arrays.sort(sorted, new Comparator<Long>()
        {
            @Override
            public int compare(Long a, Long b)
            {
                int byX = Float.compare(x(a), x(b));
                return byX != 0 ? byX : Float.compare(y(a), y(b));
            }
        });
        // With fewer than three points no turn can be tested, so they come back in sorted order,
        // duplicates included.
        if (sorted.length < 3)
        {
            long[] result = new long[sorted.length];
            for (int i = 0; i < sorted.length; i++)
                result[i] = sorted[i];
            return result;
        }

        // Each chain holds each point at most once, so twice the input length bounds both chains
        // together.
        long[] hull = new long[2 * sorted.length];
        int count = 0;
        for (long point : sorted)
        {
            // Lower chain, left to right: while the last two kept points and the new one make no
            // left turn (cross at or below zero), the middle one is dropped, which also drops
            // collinear and repeated points. For (0,0),(0,1),(1,0),(1,1) the lower chain ends as
            // (0,0),(1,0),(1,1).
            while (count >= 2 && cross(hull[count - 2], hull[count - 1], point) <= 0)
                count--;
            hull[count++] = point;
        }
        // The upper chain may pop back to, but never into, the lower chain, whose last point
        // starts it.
        int lowerCount = count + 1;
        // Starts one before the end because the last sorted point already closes the lower chain.
        // Continuing the square, this pass adds (0,1) and (0,0), giving (0,0),(1,0),(1,1),(0,1)
        // once the repeat is cut.
        for (int i = sorted.length - 2; i >= 0; i--)
        {
            while (count >= lowerCount && cross(hull[count - 2], hull[count - 1], sorted[i]) <= 0)
                count--;
            hull[count++] = sorted[i];
        }
        // The last point repeats the first.
        return Arrays.copyOf(hull, count - 1);
    }

    /**
     * Twice the signed area of o, a, b: positive for a left turn in a y-up plane, zero when
     * collinear.
     */
    private static double cross(long o, long a, long b)
    {
        return ((double) x(a) - x(o)) * ((double) y(b) - y(o)) - ((double) y(a) - y(o)) * ((double) x(b) - x(o));
    }

    private static float x(long point)
    {
        return Float.intBitsToFloat((int) point);
    }

    private static float y(long point)
    {
        return FixedPoint.getY(point);
    }
}
