/*
 * Counts the drawing segments of a path and records the type of the first one, walking the
 * untransformed iterator once.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * What a Java2D path is made of, for the painter's choices.
 */
final class PathInfo
{
    private PathInfo()
    {
    }

    /**
     * Two values: the number of drawing segments of the path (lines, quadratic and cubic curves;
     * moves and closes are not counted), and the PathIterator type of the first of them
     * (SEG_LINETO, SEG_QUADTO or SEG_CUBICTO), or -1 for a path that draws nothing.
     */
    static int[] getSegmentInfo(GeneralPath path)
    {
        int count = 0;
        int firstType = -1;
        // Six slots hold the coordinates of the largest segment, a cubic curve.
        double[] coords = new double[6];
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next())
        {
            int type = it.currentSegment(coords);
            // Example: moveTo, lineTo, quadTo, closePath gives {2, SEG_LINETO}.
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_CLOSE)
                continue;

            if (firstType < 0)
                firstType = type;
            count++;
        }

        return new int[] { count, firstType };
    }
}
