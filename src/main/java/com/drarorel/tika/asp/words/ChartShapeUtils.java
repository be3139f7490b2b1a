/*
 * Builds the legend key shape for a chart trendline and filters the packed points of a trendline
 * path. buildEntry draws one horizontal line into a new canvas and wraps it in a ShapeResizer.
 * normalizeLongs is a separate filter with no shared state.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.ShapeNode;

/**
 * Shapes of the chart trendlines: the legend key of a trendline and the clean-up of the points of
 * its path.
 */
final class ChartShapeUtils
{
    private ChartShapeUtils()
    {
    }

    /**
     * The legend key of a trendline: a line keyWidth wide in the trendline's line format, as high
     * as the other legend keys for the entry's font size (NodeUtils.createPointShape).
     */
    static ShapeResizer buildEntry(ChartShapeProperties format, float keyWidth, double fontSize, ChartBuildContext context)
            throws Exception
    {
        // The key height is 0.6 of the font size, so a 10-point entry gives a 6-high key with its
        // line drawn at y = 3, halfway down.
        float height = (float) fontSize * 0.6f;
        DrawCanvas canvas = new DrawCanvas();
        ShapeNode line = new ShapeNode(Path.createLine(FixedPoint.pack(0f, height / 2f), FixedPoint.pack(keyWidth, height / 2f)));
        line.setStroke(AxisFormats.lineStroke(format.getLineFormat(), context.getMetrics().getScale(), 0));
        canvas.append(line);
        // Behaviour 1: the line is stretched to a new width, the height is kept.
        return new ShapeResizer(canvas, keyWidth, height, 1);
    }

    /**
     * The points of a path (packed as FixedPoint) without those that have no place (a NaN or
     * infinite coordinate, as a curve fit gives outside its domain); with dropRepeats, a point
     * equal to the one before it is left out as well.
     */
    static long[] normalizeLongs(long[] points, boolean dropRepeats)
    {
        // The array is sized for the case where every point is kept, and the final copy trims it
        // to count, so an empty or all-invalid input gives an empty array.
        long[] result = new long[points.length];
        int count = 0;
        for (long point : points)
        {
            // The x coordinate is read from the low 32 bits of the packed value, taken as raw
            // float bits.
            float x = Float.intBitsToFloat((int) point);
            float y = FixedPoint.getY(point);
            if (Float.isNaN(x) || Float.isNaN(y) || Float.isInfinite(x) || Float.isInfinite(y))
                continue;
            // Repeats are judged against the last kept point, so equal points collapse to one even
            // when invalid points lie between them.
            if (dropRepeats && count > 0 && FixedPoint.areEqual(result[count - 1], point))
                continue;
            result[count++] = point;
        }
        return java.util.Arrays.copyOf(result, count);
    }
}
