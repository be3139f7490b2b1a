/*
 * Static helpers that move either a single segment or a whole path sideways: the first works
 * through Segment2D, the second hands the path to PathOutliner as a stroked ShapeNode.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Parallel offsets of lines and paths, as used to outline strokes.
 */
public final class OffsetLines
{
    private OffsetLines()
    {
    }

    /**
     * The line from start to end moved sideways by distance (a negative distance moves it to the
     * other side), as {new start, new end}. A line of no length stays where it is.
     */
    public static long[] offset(long start, long end, float distance)
    {
        Segment2D line = new Segment2D(start, end).offset(distance);
        // The two ends come back as packed longs, the same form they were given in.
        return new long[] { line.getStart(), line.getEnd() };
    }

    /**
     * The outline of the path widened by the stroke: both edges of the stroke traced as
     * contours. Without a stroke there is nothing to widen and the path is returned as it is.
     */
    public static Path offsetPath(Path path, StrokeStyle stroke) throws Exception
    {
        if (stroke == null)
            return path;

        ShapeNode stroked = new ShapeNode(path);
        // The path is given the stroke so the outliner can widen it, and only the geometry of the
        // outlined shape is returned.
        stroked.setStroke(stroke);
        return PathOutliner.outline(stroked).getGeometry();
    }
}
