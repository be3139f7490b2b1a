/*
 * Defines what line runs and curves share: end points as packed longs, visitor dispatch, in-place
 * transform and deep copy. compact is the only concrete method, and it acts only on LinePath,
 * leaving every other subclass as it is.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One segment of a Subpath: a run of lines (LinePath) or a Bezier curve (CurveSegment). Points
 * are packed into longs as FixedPoint packs them.
 */
public abstract class PathSegment {
    /**
     * The first point of the segment.
     */
    public abstract long getStartPosition();

    /**
     * The last point of the segment.
     */
    public abstract long getEndPosition();

    /**
     * Calls the visitor method for the kind of this segment.
     */
    public abstract void accept(ResultVisitor visitor) throws Exception;

    /**
     * Transforms the points of the segment in place.
     */
    public abstract void applyTransform(Transform transform);

    /**
     * A deep copy: the points are not shared with this segment.
     */
    public abstract PathSegment copy();

    /**
     * Drops each point of a line run equal to the point before it. A curve has a fixed set of
     * points, so it stays as it is.
     */
    public void compact() {
        // The test is on the runtime type, so it covers LinePath and any subclass of it.
        if (this instanceof LinePath) {
            ((LinePath) this).removeDuplicates(false);
        }
    }
}
