/*
 * Builds a Path from a record on first request and keeps it until resetCache clears it, with
 * subclasses supplying the record through loadRecord and the bounds through the constructor.
 * getOrBuildPicture converts the record with GeometryConverter. When any edge of that result lies
 * beyond 4,000,000 in absolute value, it converts again from record.unionRect(bounds). A list of
 * Lifecycle children is held alongside, and finishChildren calls onStart on each in list order.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

abstract class CachedShape {
    protected CachedShape(RectF bounds) {
        this.bounds = bounds;
    }

    protected final void resetCache() {
        picture = null;
    }

    protected abstract Shape3 loadRecord();

    protected final Path getPicture() {
        return picture;
    }

    protected final void setPicture(Path picture) {
        this.picture = picture;
    }

    protected final void finishChildren() {
        for (Lifecycle child : children) {
            child.onStart();
        }
    }

    public final Path getOrBuildPicture() throws Exception {
        if (picture != null)
            return picture;

        Shape3 record;
        // A null or empty record leaves picture null, so the next call tries loadRecord again.
        if ((record = loadRecord()) == null || record.isEmpty())
            return null;

        picture = GeometryConverter.toPath(record);
        if (isOversized(picture))
            picture = GeometryConverter.toPath(record.unionRect(bounds));

        return picture;
    }

    protected RectF bounds;

    /**
     * The test is strict, so a left edge at -4,000,001 counts as oversized while exactly 4,000,000
     * does not.
     */
    private static boolean isOversized(Path path) throws Exception {
        RectF rect;
        if ((Math.abs((rect = BoundsMeasurer.measure(path)).getX()) > 4000000f
                || Math.abs(rect.getY()) > 4000000f) || Math.abs(rect.getRight()) > 4000000f
                || Math.abs(rect.getBottom()) > 4000000f)
            return true;

        return false;
    }

    public final boolean isEmpty() throws Exception {
        // True only when a picture exists and holds no elements; no picture counts as not empty. A
        // second call returns the path cached by the first.
        return getOrBuildPicture() != null && getOrBuildPicture().getCount() == 0;
    }

    public final ArrayList<Lifecycle> getChildren() {
        return children;
    }

    private Path picture;

    private ArrayList<Lifecycle> children = new ArrayList<>();
}
