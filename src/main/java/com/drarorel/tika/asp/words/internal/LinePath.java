/*
 * Keeps its points in one LongList that every operation reads or replaces. Constructors either
 * copy the incoming points or share them. removeDuplicates swaps in a new list, which ends any
 * sharing with a list passed in uncopied. Visitors reach the path through visitLine.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A run of straight lines through a list of points, each packed into a long as FixedPoint packs
 * them (x in the low 32 bits as float bits, y in the high ones).
 */
public final class LinePath extends PathSegment {
    public LinePath() {
        this.values = new LongList();
    }

    /**
     * A single line from start to end.
     */
    public LinePath(long start, long end) {
        this();
        this.values.add(start);
        this.values.add(end);
    }

    /**
     * Points given as x, y pairs: {x0, y0, x1, y1, ...}. A trailing odd value is ignored.
     */
    public LinePath(float[] coordinates) {
        // Each pair gives one point, so the capacity is half the array length: {1, 2, 3, 4, 5}
        // gives two points and drops the 5.
        this.values = new LongList(coordinates.length / 2);
        for (int i = 0; i + 1 < coordinates.length; i += 2) {
            this.values.add(FixedPoint.pack(coordinates[i], coordinates[i + 1]));
        }
    }

    /**
     * Takes the points of the list, copied when copy is true.
     */
    public LinePath(LongList points, boolean copy) {
        // With copy false the caller's list itself is used, so later changes by either side show
        // in both.
        this.values = copy ? new LongList(points.toArray()) : points;
    }

    /**
     * Takes the points of the array, copied when copy is true.
     */
    public LinePath(long[] points, boolean copy) {
        this.values = new LongList(points, copy);
    }

    public LongList getValues() {
        return this.values;
    }

    /**
     * Drops each point equal to the point before it. With closed, a last point equal to the first
     * is dropped too, since the closing edge returns there anyway.
     */
    public void removeDuplicates(boolean closed) {
        int count = this.values.getCount();
        if (count < 2) {
            return;
        }
        LongList kept = new LongList(count);
        // Each point is compared with the last point kept, not with its original neighbour, so a
        // run A A A collapses to one A.
        kept.add(this.values.get(0));
        for (int i = 1; i < count; i++) {
            long point = this.values.get(i);
            if (!NodeUtils.pointsEqual(point, kept.get(kept.getCount() - 1))) {
                kept.add(point);
            }
        }
        // The count check keeps a single remaining point from being removed as equal to itself.
        if (closed && kept.getCount() > 1 && NodeUtils.pointsEqual(kept.get(kept.getCount() - 1), kept.get(0))) {
            kept.removeAt(kept.getCount() - 1);
        }
        this.values = kept;
    }

    @Override
    public long getStartPosition() {
        // An empty path gives 0L as both its start and its end.
        return this.values.getCount() == 0 ? 0L : this.values.get(0);
    }

    @Override
    public long getEndPosition() {
        return this.values.getCount() == 0 ? 0L : this.values.get(this.values.getCount() - 1);
    }

    @Override
    public void accept(ResultVisitor visitor) throws Exception {
        visitor.visitLine(this);
    }

    /**
     * Transforms all points in place.
     */
    @Override
    public void applyTransform(Transform transform) {
        // The points are copied out, transformed as one array, then written back one by one into
        // the same list.
        long[] points = this.values.toArray();
        transform.transformPoints(points);
        for (int i = 0; i < points.length; i++) {
            this.values.set(i, points[i]);
        }
    }

    @Override
    public PathSegment copy() {
        // toArray already makes a fresh array, so it is handed over uncopied and the copy shares
        // nothing with this path.
        return new LinePath(this.values.toArray(), false);
    }

    private LongList values;
}
