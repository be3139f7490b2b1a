/*
 * Defines the callbacks a ChartSeriesOutput walk makes, each of which may throw. Every callback
 * but endPath is abstract. endPath is concrete and empty, so a subclass overrides it only when it
 * keeps per-contour state to flush.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Visits the shapes of a ChartSeriesOutput, as ChartSeriesOutput.connect drives it: initialize,
 * then for each shape beginShape, for each of its contours beginPath, the contour's points through
 * addPoint and endPath, then endShape, and at the end finish.
 */
public abstract class PathVisitor
{
    /**
     * Called once before the first shape, with the buffer being visited.
     */
    public abstract void initialize(ChartSeriesOutput outlines) throws Exception;

    /**
     * Called once after the last shape.
     */
    public abstract void finish() throws Exception;

    public abstract void beginShape(ContourShape shape) throws Exception;

    public abstract void endShape(ContourShape shape) throws Exception;

    public abstract void beginPath(Contour contour) throws Exception;

    /**
     * Called after the last point of a contour. A visitor that completes its contour point by point
     * has nothing left to do here, which is what this base does.
     */
    public void endPath(Contour contour) throws Exception
    {
        // Nothing is pending at the end of a contour for such a visitor.
    }

    public abstract void addPoint(Vertex3D point) throws Exception;
}
