/*
 * Works on outlines stored as packed longs: the low 32 bits hold the float bits of x, and
 * FixedPoint.getY reads y. toArea turns a WrapPoints into a java.awt.geom.Area and the Area
 * performs the union or intersection. outlines then walks the result's path iterator back into
 * packed points and keeps only the subpaths whose winding sign matches that of the largest one.
 * signedArea reads points with the same packing and serves both to rank pieces by size and to tell
 * outer outlines from holes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

/**
 * Boolean operations on wrap outlines (points packed as FixedPoint floats), done with
 * java.awt.geom.Area. The results keep the outer outlines only: an outline that bounds a hole is
 * dropped, as wrapping goes around the outside of a shape.
 */
final class PolygonClipper
{
	private PolygonClipper()
	{
	}

	/**
	 * The union of the two outlines: one path when they overlap or touch, else both.
	 */
	static WrapPolygon union(WrapPoints first, WrapPoints second)
	{
		Area area = toArea(first);
		area.add(toArea(second));
		WrapPolygon result = new WrapPolygon();
		// Each kept outline becomes its own path in the result, so two shapes that do not touch
		// give two paths.
		for (WrapPoints path : outlines(area))
			result.add(path);
		return result;
	}

	/**
	 * The part of subject inside clip; when the intersection falls apart in pieces, the largest
	 * one. Empty when they do not overlap.
	 */
	static WrapPoints intersect(WrapPoints clip, WrapPoints subject)
	{
		Area area = toArea(subject);
		area.intersect(toArea(clip));
		// Stays empty when there is no overlap. The comparison is strict, so an outline with zero
		// area never replaces it, and on equal sizes the first outline found wins.
		WrapPoints largest = new WrapPoints();
		double largestArea = 0;
		for (WrapPoints path : outlines(area))
		{
			double size = Math.abs(signedArea(path.toPointArray()));
			if (size > largestArea)
			{
				largestArea = size;
				largest = path;
			}
		}
		return largest;
	}

	private static Area toArea(WrapPoints points)
	{
		long[] raw = points.toPointArray();
		// Under non-zero winding, a self-crossing outline counts every region it circles as
		// inside, whatever the direction of travel.
		Path2D.Float path = new Path2D.Float(Path2D.WIND_NON_ZERO);
		for (int i = 0; i < raw.length; i++)
		{
			// x is the float stored in the low 32 bits of the packed long; signedArea decodes
			// points the same way, so the two stay consistent.
			float x = Float.intBitsToFloat((int) raw[i]);
			float y = FixedPoint.getY(raw[i]);
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		// Empty input builds an empty path and therefore an empty Area, which yields no outlines.
		if (raw.length > 0)
			path.closePath();
		return new Area(path);
	}

	/**
	 * The closed outlines of the area whose winding is that of the largest one (the outer
	 * outlines; holes wind the other way).
	 */
	private static ArrayList<WrapPoints> outlines(Area area)
	{
		ArrayList<long[]> paths = new ArrayList<long[]>();
		ArrayList<Long> current = new ArrayList<Long>();
		float[] coords = new float[6];
		for (PathIterator it = area.getPathIterator(null); !it.isDone(); it.next())
		{
			// Curve segments are reduced to their end points, so their control points never reach
			// the packed outline.
			switch (it.currentSegment(coords))
			{
				case PathIterator.SEG_MOVETO:
					// A move-to starts a new subpath, so whatever points are pending are flushed
					// as a finished path first.
					addPath(paths, current);
					current.add(FixedPoint.pack(coords[0], coords[1]));
					break;
				case PathIterator.SEG_LINETO:
					current.add(FixedPoint.pack(coords[0], coords[1]));
					break;
				case PathIterator.SEG_QUADTO:
					current.add(FixedPoint.pack(coords[2], coords[3]));
					break;
				case PathIterator.SEG_CUBICTO:
					current.add(FixedPoint.pack(coords[4], coords[5]));
					break;
				case PathIterator.SEG_CLOSE:
					addPath(paths, current);
					break;
			}
		}
		// Flushes a last subpath that ended without a close segment.
		addPath(paths, current);

		// Example: a 10 by 10 square ring with a 4 by 4 hole gives twice-areas of +200 for the
		// outer outline and -32 for the hole. outerSign becomes +1, so the hole is dropped.
		// Separate pieces that wind the same way as the largest one are all kept.
		double outerSign = 0;
		double largest = 0;
		for (long[] path : paths)
		{
			double size = signedArea(path);
			if (Math.abs(size) > largest)
			{
				largest = Math.abs(size);
				outerSign = Math.signum(size);
			}
		}

		ArrayList<WrapPoints> result = new ArrayList<WrapPoints>();
		for (long[] path : paths)
		{
			// With no paths, outerSign stays 0 and nothing is added; a degenerate outline with
			// zero area is dropped whenever outerSign is nonzero.
			if (Math.signum(signedArea(path)) == outerSign)
				result.add(new WrapPoints(path));
		}
		return result;
	}

	private static void addPath(ArrayList<long[]> paths, ArrayList<Long> current)
	{
		// Fewer than three points cannot enclose any area, so such subpaths are discarded.
		if (current.size() >= 3)
		{
			long[] path = new long[current.size()];
			for (int i = 0; i < path.length; i++)
				path[i] = current.get(i);
			paths.add(path);
		}
		// Always cleared, even when the points were discarded, so a later subpath never inherits
		// stale points.
		current.clear();
	}

	/**
	 * Twice the signed area of the closed outline (shoelace formula).
	 */
	private static double signedArea(long[] path)
	{
		double sum = 0;
		for (int i = 0; i < path.length; i++)
		{
			long a = path[i];
			// The modulo wraps the last point back to the first. For example, the square
			// (0,0),(1,0),(1,1),(0,1) sums 0+1+1+0 = 2, twice its unit area, and is positive when
			// the points run counterclockwise with y pointing up.
			long b = path[(i + 1) % path.length];
			// Each product is widened to double before subtracting, which limits rounding when
			// large coordinates nearly cancel.
			sum += (double) Float.intBitsToFloat((int) a) * FixedPoint.getY(b)
					- (double) Float.intBitsToFloat((int) b) * FixedPoint.getY(a);
		}
		return sum;
	}
}
