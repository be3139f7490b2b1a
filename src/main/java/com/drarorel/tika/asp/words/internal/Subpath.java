/*
 * Represents one subpath as an ordered list of segments, either LinePath polylines or CurveSegment
 * curves, plus a closed flag. The static factories set the closed flag first and then add
 * segments, while createLine leaves it false. accept brackets the segment visits between
 * visitSubpath and visitSubpathEnd, which is where BoundsMeasurer adds the box of the closing
 * edge. The start and end positions come from the first segment's start and the last segment's
 * end.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public final class Subpath {
    /**
     * flag is forwarded to the LinePath constructor; closedFlag alone decides closed.
     */
    public static Subpath createFromPoints(LongList a, boolean flag, boolean closedFlag) {
        Subpath s = new Subpath();
        Subpath s1 = s;
        boolean z2 = closedFlag;
        Subpath s2 = s;
        s.closed = z2;
        s1.addPoints(a, flag);
        return s1;
    }

    public static Subpath createFromLongs(long[] ls, boolean flag, boolean closedFlag) {
        Subpath s = new Subpath();
        Subpath s1 = s; {
            boolean z2 = closedFlag;
            Subpath s2 = s;
            s.closed = z2;
        }
        s1.addLongs(ls, flag);
        return s1;
    }

    public static Subpath createLine(long first, long second) {
        Subpath s;
        (s = new Subpath()).addLine(first, second);
        return s;
    }

    /**
     * Corners are added left-top, right-top, right-bottom, left-bottom; the edge back to the first
     * corner comes from closed being true, not from a fifth point.
     */
    public static Subpath createFromRectangle(RectF k) {
        Subpath s = new Subpath();
        Subpath s1 = s;
        boolean z = true;
        Subpath s2 = s;
        s.closed = z;
        s1.addRectangle(k);
        return s1;
    }

    private static Subpath createOpen(LongList a) {
        Subpath s = new Subpath();
        Subpath s1 = s;
        boolean z = false;
        Subpath s2 = s;
        s.closed = z;
        s1.addCurves(a);
        return s1;
    }

    public static Subpath createOpenFromArray(long[] ls) {
        return createOpen(new LongList(ls));
    }

    public Subpath() {
        this(0);
    }

    private Subpath(int capacity) {
        this.segments = new ArrayList<>(capacity);
    }

    private void addPoints(LongList a, boolean flag) {
        LinePath s = new LinePath(a, flag);
        Subpath s1 = this;
        NodeUtils.addItem(this.segments, s);
    }

    public final void addLongs(long[] ls, boolean flag) {
        LinePath s = new LinePath(ls, flag);
        Subpath s1 = this;
        NodeUtils.addItem(this.segments, s);
    }

    public final void addLine(long first, long second) {
        LinePath s;
        (s = new LinePath()).getValues().add(first);
        s.getValues().add(second);
        Subpath s1 = this;
        NodeUtils.addItem(this.segments, s);
    }

    public final void addRectangle(RectF k) {
        LinePath s;
        (s = new LinePath()).getValues().add(FixedPoint.pack(k.getLeft(), k.getTop()));
        s.getValues().add(FixedPoint.pack(k.getRight(), k.getTop()));
        s.getValues().add(FixedPoint.pack(k.getRight(), k.getBottom()));
        s.getValues().add(FixedPoint.pack(k.getLeft(), k.getBottom()));
        Subpath s1 = this;
        NodeUtils.addItem(this.segments, s);
    }

    public final void addOpenPoints(long[] ls) {
        this.addCurves(new LongList(ls, false));
    }

    // Every curve takes four points; consecutive curves share their end and start point.
    private void addCurves(LongList a) {
        int count = a.getCount();
        // Example: 7 points give curves from indices 0-3 and 3-6; 5 points give one curve and drop
        // point 4; fewer than 4 points give none.
        for (int i = 0; i < count - 3; i += 3) {
            Subpath s = this;
            NodeUtils.addItem(this.segments, new CurveSegment(a.get(i), a.get(i + 1), a.get(i + 2), a.get(i + 3)));
        }
    }

    /**
     * Adds one CurveSegment per entry of the arc's path list, each built from the list and the
     * index.
     */
    public final void appendFrom(Arc sy) {
        ArcPathList sw = sy.getPathList();
        for (int i = 0; i < sw.getCount(); i++) {
            Subpath s = this;
            NodeUtils.addItem(this.segments, new CurveSegment(sw, i));
        }
    }

    /**
     * Each segment is copied, so this subpath shares no segment objects with s; the closed flag of
     * s is not taken over.
     */
    public final void addSubpath(Subpath s) {
        Subpath s1 = s;
        for (PathSegment s2 : s.segments) {
            Subpath s3 = this;
            NodeUtils.addItem(this.segments, s2.copy());
        }
    }

    /**
     * visitSubpathEnd runs after every segment, so a visitor already holds all segment results
     * when it handles the subpath's end.
     */
    public final void accept(ResultVisitor mx) throws Exception {
        mx.visitSubpath(this);
        Subpath s = this;
        for (PathSegment s1 : this.segments) {
            PathSegment s2;
            (s2 = s1).accept(mx);
        }
        mx.visitSubpathEnd(this);
    }

    public final void applyTransform(Transform sd) {
        Subpath s = this;
        for (PathSegment s1 : this.segments) {
            PathSegment s2;
            (s2 = s1).applyTransform(sd);
        }
    }

    public final long getStartPosition() {
        return this.getEndpoint(true);
    }

    public final long getEndPosition() {
        return this.getEndpoint(false);
    }

    /**
     * An empty subpath yields 0 for both positions; callers such as BoundsMeasurer check the
     * segment count first.
     */
    private long getEndpoint(boolean atStart) {
        Subpath s = this;
        if (this.segments.size() == 0) {
            return 0L;
        }
        Subpath s1 = this;
        ArrayList list = this.segments;
        int i;
        if (atStart) {
            i = 0;
        } else {
            Subpath s2 = this;
            i = this.segments.size() - 1;
        }
        PathSegment seg = (PathSegment) list.get(i);
        if (atStart) {
            return seg.getStartPosition();
        }
        return seg.getEndPosition();
    }

    /**
     * The closed flag is carried over, and every segment is copied with its own copy method into a
     * list presized to the source's segment count.
     */
    public final Subpath copy() {
        Subpath s = this;
        Subpath s1 = new Subpath(this.segments.size());
        Subpath s2 = s1;
        Subpath s3 = this;
        boolean closedValue = this.closed;
        Subpath s4 = s1;
        s1.closed = closedValue;
        Subpath s5 = this;
        for (PathSegment s6 : this.segments) {
            Subpath s7 = s2;
            NodeUtils.addItem(s2.segments, s6.copy());
        }
        return s2;
    }

    public final int getCount() {
        Subpath s = this;
        return this.segments.size();
    }

    /**
     * Returns the live list; changes made through it alter this subpath.
     */
    public final ArrayList<PathSegment> getSegments() {
        return segments;
    }

    private ArrayList<PathSegment> segments;

    public final boolean isClosed() {
        return closed;
    }

    public final void setClosed(boolean closed) {
        this.closed = closed;
    }

    private boolean closed;
}
