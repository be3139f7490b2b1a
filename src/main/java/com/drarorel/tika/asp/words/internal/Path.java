/*
 * Represents a path as an ordered list of subpaths plus an integer fill mode that defaults to 0.
 * The static factories each build a path holding exactly one subpath made by the matching Subpath
 * factory. applyTransform, accept and copy walk the subpaths in list order and delegate to each
 * one, so a visitor such as BoundsMeasurer sees subpaths in the order they were added.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public final class Path {
    /**
     * Both flags go unchanged to Subpath.createFromPoints; closedFlag becomes the subpath's closed
     * flag.
     */
    public static Path createFromPoints(LongList a, boolean flag, boolean closedFlag) {
        Path sc = new Path();
        Path sc1 = sc;
        Path sc2 = sc;
        NodeUtils.addItem(sc.subpaths, Subpath.createFromPoints(a, flag, closedFlag));
        return sc1;
    }

    public static Path createFromLongs(long[] ls, boolean flag, boolean closedFlag) {
        Path sc = new Path();
        Path sc1 = sc;
        Path sc2 = sc;
        NodeUtils.addItem(sc.subpaths, Subpath.createFromLongs(ls, flag, closedFlag));
        return sc1;
    }

    public static Path createLine(long first, long second) {
        Path sc = new Path();
        Path sc1 = sc;
        Path sc2 = sc;
        NodeUtils.addItem(sc.subpaths, Subpath.createLine(first, second));
        return sc1;
    }

    public static Path createFromRectangle(RectF k) {
        Path sc = new Path();
        Path sc1 = sc;
        Path sc2 = sc;
        NodeUtils.addItem(sc.subpaths, Subpath.createFromRectangle(k));
        return sc1;
    }

    public Path() {
        this(0);
    }

    /**
     * The capacity only presizes the list; copy() uses it to match the source's subpath count.
     */
    private Path(int capacity) {
        this.subpaths = new ArrayList<>(capacity);
        int i1 = 0;
        Path sc = this;
        this.fillMode = i1;
    }

    public final void applyTransform(Transform sd) {
        Path sc = this;
        for (Subpath s : this.subpaths) {
            Subpath s1;
            (s1 = s).applyTransform(sd);
        }
    }

    /**
     * Only the last subpath counts: an empty path gives false, and a path of a closed subpath
     * followed by an open one also gives false.
     */
    public final boolean endsClosed() {
        Path sc = this;
        Path sc1 = this;
        Subpath s;
        if (this.subpaths.size() > 0) {
            Path sc2 = this;
            ArrayList list = this.subpaths;
            Path sc3 = this;
            Path sc4 = this;
            s = (Subpath) list.get(this.subpaths.size() - 1);
        } else {
            s = null;
        }
        Subpath s1 = s;
        if (s != null && s1.isClosed()) {
            return true;
        }
        return false;
    }

    /**
     * Each subpath is copied with Subpath.copy, so the new path shares no subpath objects with
     * this one.
     */
    public final Path copy() {
        Path sc = this;
        Path sc1 = new Path(this.subpaths.size());
        Path sc2 = sc1;
        Path sc3 = this;
        int fill = this.fillMode;
        Path sc4 = sc1;
        sc1.fillMode = fill;
        Path sc5 = this;
        for (Subpath s : this.subpaths) {
            Path sc6 = sc2;
            NodeUtils.addItem(sc2.subpaths, s.copy());
        }
        return sc2;
    }

    public final void accept(ResultVisitor mx) throws Exception {
        Path sc = this;
        for (Subpath s : this.subpaths) {
            Subpath s1;
            (s1 = s).accept(mx);
        }
    }

    /**
     * Returns the live list, so adding or removing through it changes this path.
     */
    public final ArrayList<Subpath> getSubpaths() {
        return subpaths;
    }

    private ArrayList<Subpath> subpaths;

    public final int getFillMode() {
        return fillMode;
    }

    public final void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

    private int fillMode;

    public final int getCount() {
        Path sc = this;
        return this.subpaths.size();
    }
}
