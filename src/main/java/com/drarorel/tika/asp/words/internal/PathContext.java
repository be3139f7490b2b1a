/*
 * Carries a Path and a smoothing flag that are fixed at construction, together with a changeable
 * width, start and end indices, depth and miter limit.
 */
package com.drarorel.tika.asp.words.internal;

class PathContext extends FieldElement
{
    /**
     * The path is kept by reference, so getPath returns the same object the caller passed in.
     */
    public PathContext(Path path, boolean smooth) {
        super(0);
        this.path = path;
        this.smooth = smooth;
    }

    final Path getPath() {
        return path;
    }

    private Path path;

    final float getWidth() {
        return width;
    }

    final void setWidth(float width) {
        this.width = width;
    }

    private float width;

    final boolean isSmooth() {
        return smooth;
    }

    private boolean smooth;

    final int getStartIndex() {
        return startIndex;
    }

    final void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    private int startIndex;

    final int getEndIndex() {
        return endIndex;
    }

    final void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    private int endIndex;

    final int getDepth() {
        return depth;
    }

    final void setDepth(int depth) {
        this.depth = depth;
    }

    private int depth;

    final float getMiterLimit() {
        return miterLimit;
    }

    final void setMiterLimit(float miterLimit) {
        this.miterLimit = miterLimit;
    }

    /**
     * Stays 10 until setMiterLimit is called; the other numeric fields start at 0.
     */
    private float miterLimit = 10.0F;
}
