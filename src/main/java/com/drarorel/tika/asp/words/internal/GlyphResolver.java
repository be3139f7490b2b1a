/*
 * Walks the contours of a GlyphData, using each contour's end index to find where the next one
 * starts. Each quadratic contour becomes a closed Subpath of LinePath and CurveSegment pieces
 * whose points are packed with FixedPoint. The size overload first resolves in ems and then
 * applies a scale of (size, -size), which flips y so that y runs downwards.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Turns glyph outlines into paths. An outline is in font units with y upwards; the path of a
 * glyph at a font size is in points with y downwards, its origin on the baseline.
 */
public final class GlyphResolver
{
    private GlyphResolver()
    {
    }

    /**
     * The path of the glyph's contours, closed, filled with the nonzero rule. With normalize the
     * coordinates are in ems (font units divided by the units per em), else in font units; y stays
     * upwards either way. Quadratic arcs become cubic curves; two off-curve points in a row have
     * the on-curve point midway between them.
     */
    public static Path resolve(GlyphData glyph, boolean normalize)
    {
        Path path = new Path();
        path.setFillMode(1);
        if (glyph == null)
        {
            return path;
        }
        // With 2048 units per em the scale is 1/2048, so x 1024 becomes 0.5 em; a units-per-em of
        // zero or below falls back to font units.
        float scale = normalize && glyph.getUnitsPerEm() > 0 ? 1.0F / glyph.getUnitsPerEm() : 1.0F;
        int start = 0;
        for (int contour = 0; contour < glyph.getContourCount(); contour++)
        {
            int end = glyph.getContourEnd(contour);
            // An end below start, as with a repeated end index, marks an empty contour that is
            // skipped; start still moves past it.
            if (end >= start)
            {
                Subpath subpath = buildContour(glyph, start, end, scale);
                if (subpath != null)
                {
                    path.getSubpaths().add(subpath);
                }
            }
            start = end + 1;
        }
        return path;
    }

    /**
     * The path of the glyph at the font size in points.
     */
    public static Path resolve(GlyphData glyph, float size)
    {
        Path path = resolve(glyph, true);
        path.applyTransform(transformFor(size));
        return path;
    }

    /**
     * From ems with y upwards to points at the font size with y downwards.
     */
    public static Transform transformFor(float size)
    {
        Transform transform = new Transform();
        // At size 12, a point 0.5 em above the baseline ends up at y -6 in points, which is above
        // the baseline when y runs downwards.
        transform.scale(size, -size);
        return transform;
    }

    private static Subpath buildContour(GlyphData glyph, int start, int end, float scale)
    {
        int count = end - start + 1;
        // A single point cannot form a segment, so it yields no subpath at all.
        if (count < 2)
        {
            return null;
        }
        // Start at an on-curve point; a contour of off-curve points only starts midway between
        // its first two points.
        int first = -1;
        for (int i = 0; i < count; i++)
        {
            if (glyph.isOnCurve(start + i))
            {
                first = i;
                break;
            }
        }
        long startPoint;
        int offset;
        if (first >= 0)
        {
            startPoint = point(glyph, start + first, scale);
            offset = first;
        }
        else
        {
            startPoint = midpoint(point(glyph, start, scale), point(glyph, start + 1, scale));
            offset = 0;
        }

        Subpath subpath = new Subpath();
        subpath.setClosed(true);
        long current = startPoint;
        long control = 0L;
        boolean hasControl = false;
        int steps = count;
        if (first < 0)
        {
            // The midpoint lies between point 0 and point 1, so point 1 is the pending control and
            // the points after it, point 0 last, follow.
            control = point(glyph, start + 1, scale);
            hasControl = true;
            offset = 1;
            steps = count - 1;
        }
        // With an on-curve start the loop runs count steps, and the last step lands back on the
        // start point to close the contour; in the all-off-curve case it runs count-1 steps and
        // ends at point 0.
        for (int step = 1; step <= steps; step++)
        {
            int index = start + (offset + step) % count;
            boolean last = first >= 0 && step == count;
            long p = point(glyph, index, scale);
            if (glyph.isOnCurve(index) || last)
            {
                // An on-curve point ends either the pending quadratic or a straight line; a line
                // of zero length is left out.
                long target = last ? startPoint : p;
                if (hasControl)
                {
                    subpath.getSegments().add(new CurveSegment(current, control, target));
                    hasControl = false;
                }
                else if (current != target)
                {
                    subpath.getSegments().add(new LinePath(current, target));
                }
                current = target;
            }
            else
            {
                // Two off-curve points in a row: the implied on-curve point halfway between them
                // ends the first curve, e.g. controls at x 0 and x 10 give an on-curve point at x
                // 5.
                if (hasControl)
                {
                    long mid = midpoint(control, p);
                    subpath.getSegments().add(new CurveSegment(current, control, mid));
                    current = mid;
                }
                control = p;
                hasControl = true;
            }
        }
        // Only the all-off-curve walk gets here with a pending control (point 0), whose curve ends
        // at the midpoint the contour started from; a walk from an on-curve start has already
        // closed on its last step.
        if (hasControl)
        {
            subpath.getSegments().add(new CurveSegment(current, control, startPoint));
        }
        else if (current != startPoint)
        {
            subpath.getSegments().add(new LinePath(current, startPoint));
        }
        return subpath;
    }

    private static long point(GlyphData glyph, int index, float scale)
    {
        // Scales before packing, so the path holds ems or font units, whichever the caller chose.
        return FixedPoint.pack(glyph.getX(index) * scale, glyph.getY(index) * scale);
    }

    private static long midpoint(long a, long b)
    {
        return FixedPoint.pack((Float.intBitsToFloat((int) a) + Float.intBitsToFloat((int) b)) / 2.0F,
                (FixedPoint.getY(a) + FixedPoint.getY(b)) / 2.0F);
    }
}
