/*
 * Geometry helpers for Polygon outlines stored as packed longs, x in the low 32 bits and y in the
 * high 32 bits, both read back as signed ints. equalShapes compares outlines up to a change of
 * starting point, while translateGeneral and inflateGeneral rewrite each point of the
 * getPackedPoints array with NodeUtils.packPoint and build a new Polygon from it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * The operations of a Polygon that is not a plain rectangle, on its packed points (x in the low
 * 32 bits, y in the high 32 bits).
 */
final class PolygonOps
{
	private PolygonOps()
	{
	}

	/**
	 * Whether the two polygons have the same outline: the same points in the same order, starting
	 * at any of them.
	 */
	static boolean equalShapes(Polygon first, Polygon second)
	{
		long[] a = first.getPackedPoints();
		long[] b = second.getPackedPoints();
		// Different point counts never match; two empty outlines count as equal.
		if (a.length != b.length)
			return false;
		if (a.length == 0)
			return true;
		// Each index of b holding a's first point is a candidate start, and the rest of a is
		// compared with b read on from there, wrapping with the modulo. For a = [p, q, r] and b =
		// [r, p, q] start 1 matches; a reversed outline does not.
		for (int shift = 0; shift < b.length; shift++)
		{
			if (b[shift] != a[0])
				continue;
			boolean same = true;
			for (int i = 1; i < a.length && same; i++)
				same = a[i] == b[(i + shift) % b.length];
			if (same)
				return true;
		}
		return false;
	}

	/**
	 * A copy with every point moved by dx, dy.
	 */
	static Polygon translateGeneral(Polygon polygon, int dx, int dy)
	{
		long[] points = polygon.getPackedPoints();
		for (int i = 0; i < points.length; i++)
			points[i] = NodeUtils.packPoint(x(points[i]) + dx, y(points[i]) + dy);
		return new Polygon(points);
	}

	/**
	 * A copy whose bounds are grown by the four distances: the points are mapped from the old
	 * bounds onto the grown ones, so the outline keeps its shape. The points of a polygon without
	 * width (or height) go to the grown left (top) edge.
	 */
	static Polygon inflateGeneral(Polygon polygon, int left, int top, int right, int bottom)
	{
		int x0 = polygon.getX();
		int y0 = polygon.getY();
		int width = polygon.getWidth();
		int height = polygon.getHeight();
		// Example: x0 100, width 200, left 10, right 30 give newX 90 and newWidth 240.
		int newX = x0 - left;
		int newY = y0 - top;
		int newWidth = width + left + right;
		int newHeight = height + top + bottom;

		long[] points = polygon.getPackedPoints();
		for (int i = 0; i < points.length; i++)
		{
			// Each offset from the old left edge is scaled by newWidth / width and rounded: a
			// point at x 200 lies 100 in, scales to 120 and lands at 210, and the right edge 300
			// lands at 330. A zero width would divide by zero, so such points go to newX.
			int px = width == 0 ? newX : newX + (int) Math.round((double) (x(points[i]) - x0) * newWidth / width);
			int py = height == 0 ? newY : newY + (int) Math.round((double) (y(points[i]) - y0) * newHeight / height);
			points[i] = NodeUtils.packPoint(px, py);
		}
		return new Polygon(points);
	}

	private static int x(long packedPoint)
	{
		return (int) packedPoint;
	}

	private static int y(long packedPoint)
	{
		// The arithmetic shift keeps the sign of y.
		return (int) (packedPoint >> 32);
	}
}
