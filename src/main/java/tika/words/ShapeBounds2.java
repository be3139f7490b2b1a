/*
 * Holds layout data for one shape: an X/Y offset fixed at construction, a rectangle, effect path
 * commands, index values and per-point overflow flags. getPoint returns null while no points array
 * is set; otherwise it indexes the array directly, so an index outside the array throws.
 */
package tika.words;

import tika.words.internal.Rect;

final class ShapeBounds2 {
    final PathCommand[] getEffects() {
        return this.effects;
    }

    final void setEffects(PathCommand[] value) {
        this.effects = value;
    }

    final long[] getIndices() {
        return this.indices;
    }

    final void setIndices(long[] value) {
        this.indices = value;
    }

    final void setPoints(OverflowFlags[] value) {
        this.points = value;
    }

    final OverflowFlags getPoint(int index) {
        if (this.points == null) {
            return null;
        } else {
            return points[index];
        }
    }

    ShapeBounds2(long offsetX, long offsetY) {
        // The rectangle starts as Rect.EMPTY, so getRect returns null only after setRect(null).
        this.rect = Rect.EMPTY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    final Rect getRect() {
        return this.rect;
    }

    final void setRect(Rect value) {
        this.rect = value;
    }

    final long getOffsetY() {
        return this.offsetY;
    }

    final long getOffsetX() {
        return this.offsetX;
    }

    private long offsetY = 0;
    private long offsetX = 0;
    private PathCommand[] effects;
    private long[] indices;
    private Rect rect;
    private OverflowFlags[] points;
}
