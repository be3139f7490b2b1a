/*
 * Mutable state for one pass over a contour. The source PathList and its reversed flag are fixed
 * at construction, while the offset, start and end indices, a mark and the miter limit can be
 * changed through package-level accessors.
 */
package tika.words.internal;

class ContourState extends  FieldMath {
    public ContourState(PathList contour, boolean reversed) {
        super(0);
        source = contour;
        this.reversed = reversed;
    }

    final PathList getSource() {
        return source;
    }

    final float getOffset() {
        return offset;
    }

    final void setOffset(float offset) {
        this.offset = offset;

    }

    final boolean isReversed() {
        return reversed;
    }

    final int getStartIndex() {
        return startIndex;
    }

    final void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    final int getEndIndex() {
        return endIndex;
    }

    final void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    final int getMark() {
        return mark;
    }

    final void setMark(int mark) {
        this.mark = mark;
    }

    final float getMiterLimit() {
        return miterLimit;
    }

    final void setMiterLimit(float miterLimit) {
        this.miterLimit = miterLimit;
    }

    /**
     * All three indices start at 0 and are not checked against the size of the source here.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    private int mark = 0;

    /**
     * Defaults to 10 until setMiterLimit is called.
     */
    private float miterLimit = 10;

    private PathList source;
    private float offset;
    private boolean reversed;
}
