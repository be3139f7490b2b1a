/*
 * Models a 3D chart plane that maps no data points. It keeps four edge offsets inside a fixed
 * bounds rectangle and derives the plot area and its center from them. Point, segment, matrix, bar
 * and Z-axis queries throw UnsupportedOperationException. prepare lays the offsets out once: a
 * margin floor, then insets that fit the area to the rotated shape, then a vertical shift by the
 * depth-derived line width. contains enlarges the offsets when a rectangle overflows the plane,
 * and resetCache marks the cached insets stale so that getMarginLeft/getMarginTop rebuild them
 * through computeInsets. Rotation and depth come from the chart model's shape format and count as
 * zero when it is absent.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class Plane3D implements ChartRenderer {
    /**
     * Cached insets written by computeInsets; NaN marks them stale, and the margin getters
     * recompute when they see it.
     */
    private float minOffsetY = Float.NaN;
    private float minOffsetX = Float.NaN;
    /**
     * Distances in from each edge of bounds, which getScaleX/getScaleY subtract from the bounds
     * size; setBounds, contains and computeInsets raise them, and applyLayout lowers bottomOffset
     * by the line width.
     */
    private float leftOffset;
    private float rightOffset;
    private float bottomOffset;
    private float topOffset;
    private float margin;
    private Rect bounds;
    /**
     * Returned unchanged by getTickCount.
     */
    private long origin = 0L;
    private boolean disabled;
    private ChartTitleModel chartModel;
    private RenderContext3 chartContext;

    /**
     * A non-orthogonal shape format only produces the warning; layout proceeds the same way
     * afterwards.
     */
    Plane3D(ChartTitleModel chartModel, RenderContext3 chartContext, Rect bounds, long originTicks, boolean disabled) {
        this.chartModel = chartModel;
        this.chartContext = chartContext;
        if (this.chartModel.getShapeFormat() != null && !this.chartModel.getShapeFormat().isOrthogonal()) {
            this.chartContext.getSettings().getLogger().log(1, 2, "Perspective view of 3D charts is not supported.");
        }

        this.origin = originTicks;
        this.bounds = bounds;
        this.margin = CollectionUtil.toMargin(10);
        this.disabled = disabled;
    }

    @Override
    public final void prepare() {
        applyLayout();
    }

    /**
     * Returns true only when the given rectangle sticks out past this plane's bounds on some side,
     * after enlarging the offsets to absorb the overflow.
     */
    @Override
    public final boolean contains(Rect bounds) {
        if (disabled) {
            return false;
        } else if (bounds.isEmpty()) {
            return false;
        } else {
            // Overflow per side, rounded to three decimals: s is how far the rectangle starts left
            // of x=0, e how far its right edge passes this width. Example: width 100 with a rect
            // at x=-5 of width 112 gives s=5 and e=112-100-5=7.
            float s = (float)MathUtil2.roundTo(-bounds.getX(), 3);
            float e = (float)MathUtil2.roundTo(bounds.getWidth() - this.bounds.getWidth() - s, 3);
            float tp = (float)MathUtil2.roundTo(-bounds.getY(), 3);
            float b = (float)MathUtil2.roundTo(bounds.getHeight() - this.bounds.getHeight() - tp, 3);
            if (s <= 0.0F && e <= 0.0F && tp <= 0.0F && b <= 0.0F) {
                return false;
            } else {
                // Only positive overflow is added; the top overflow tp goes to bottomOffset and b
                // to topOffset.
                this.leftOffset += Math.max(s, 0.0F);
                this.rightOffset += Math.max(e, 0.0F);
                this.bottomOffset += Math.max(tp, 0.0F);
                this.topOffset += Math.max(b, 0.0F);
                // Left and right are set to the larger of the two, so in the example both end up
                // raised by 7 and the area stays horizontally centered; the vertical pair is
                // equalized only when the line width is non-zero.
                this.leftOffset = this.rightOffset = Math.max(this.leftOffset, this.rightOffset);
                if (MathUtil.isNotZero(this.getLineWidth())) {
                    this.topOffset = this.bottomOffset = Math.max(this.bottomOffset, this.topOffset);
                }

                // Offsets changed, so the cached insets must be rebuilt on next read.
                this.resetCache();
                return true;
            }
        }
    }

    @Override
    public final long computeX(double minor, double major) {
        throw new UnsupportedOperationException("Getting points is not supported for this type of plane.");
    }

    @Override
    public final long computeY(double minor, double major, boolean z) {
        throw new UnsupportedOperationException("Getting points is not supported for this type of plane.");
    }

    @Override
    public final long[] getSeriesValues(ChartSeries series) {
        throw new UnsupportedOperationException("Getting points is not supported for this type of plane.");
    }

    @Override
    public final int[] getSeriesIndices(ChartSeries series) {
        throw new UnsupportedOperationException("Getting segment indices is not supported for this type of plane.");
    }

    @Override
    public final Matrix getPoint(int z, int series) {
        throw new UnsupportedOperationException("Getting front offset matrix is not supported for this type of plane.");
    }

    @Override
    public final Matrix getPointAt(int index) {
        throw new UnsupportedOperationException("Getting rear offset matrix is not supported for this type of plane.");
    }

    @Override
    public final float measure(int series, int seg, int ordinateField) {
        throw new UnsupportedOperationException("Getting bar width is not supported for this type of plane.");
    }

    /**
     * Center of the plot area packed as x and y, with bottomOffset as the edge the y is measured
     * from.
     */
    @Override
    public final long getCount() {
        return PackedPoint.packFloats(this.leftOffset + this.getScaleX() / 2.0F, this.bottomOffset + this.getScaleY() / 2.0F);
    }

    /**
     * Each offset only grows to at least the given value; the top argument maps to bottomOffset
     * and bottom to topOffset.
     */
    @Override
    public final void setBounds(float left, float right, float top, float bottom) {
        this.leftOffset = Math.max(this.leftOffset, left);
        this.rightOffset = Math.max(this.rightOffset, right);
        this.bottomOffset = Math.max(this.bottomOffset, top);
        this.topOffset = Math.max(this.topOffset, bottom);
    }

    @Override
    public final Rect getPalette() {
        return Rect.EMPTY;
    }

    @Override
    public final void beginLayout() {
    }

    @Override
    public final void endLayout() {
    }

    @Override
    public final void flush() {
    }

    private void setAllOffsets(float value) {
        this.setBounds(value, value, value, value);
    }

    /**
     * The margin floor comes first so the insets are sized from the already reduced area. The
     * line-width shift adds to topOffset and subtracts from bottomOffset the same value, since
     * getLineWidth depends only on the left and right offsets, so getScaleY is unchanged.
     */
    private void applyLayout() {
        if (!this.disabled) {
            this.setAllOffsets(this.margin);
        }

        this.computeInsets();
        this.topOffset += this.getLineWidth();
        this.bottomOffset -= this.getLineWidth();
        this.resetCache();
    }

    /**
     * Shrinks the area to what the rotated shape can fill, caches the resulting half-sizes and
     * adds the leftover slack to the offsets. With rotation 0 a 200x100 area gives v=100, h=50,
     * both insets 50, and 50 is added to left and right. With rotation 30, maxHeight is
     * 100*0.5=50, minOffsetY 50, minOffsetX 100*(50/50)=100, and nothing is added.
     */
    private void computeInsets() {
        float v = this.getScaleX() / 2.0F;
        float h = this.getScaleY() / 2.0F;
        if (this.getAngle() == 0) {
            this.minOffsetX = this.minOffsetY = Math.min(h, v);
        } else {
            float maxLength = Math.max(h, v);
            float maxHeight = maxLength * (float)Math.sin(MathUtil.toRadians(this.getAngle()));
            this.minOffsetY = Math.min(h, maxHeight);
            this.minOffsetX = v * (this.minOffsetY / maxHeight);
        }

        float marginX = v - this.minOffsetX;
        this.leftOffset += marginX;
        this.rightOffset += marginX;
        float marginY = h - this.minOffsetY;
        this.bottomOffset += marginY;
        this.topOffset += marginY;
    }

    private void resetCache() {
        this.minOffsetX = this.minOffsetY = Float.NaN;
    }

    /**
     * Recomputes through computeInsets when stale, which also adds any remaining slack to the
     * offsets, then returns the vertical inset.
     */
    @Override
    public final float getMarginLeft() {
        if (Float.isNaN(this.minOffsetY)) {
            this.computeInsets();
        }

        return this.minOffsetY;
    }

    @Override
    public final float getMarginTop() {
        if (Float.isNaN(this.minOffsetX)) {
            this.computeInsets();
        }

        return this.minOffsetX;
    }

    @Override
    public final int getRowCount() {
        throw new UnsupportedOperationException("Getting OrdinateOrientation is not supported for this type of plane.");
    }

    @Override
    public final int getIndex() {
        throw new UnsupportedOperationException("Getting ZOrientation is not supported for this type of plane.");
    }

    @Override
    public final DataPoint[] getSegments() {
        throw new UnsupportedOperationException("Getting OrdinateRange is not supported for this type of plane.");
    }

    @Override
    public final float getMinValue() {
        throw new UnsupportedOperationException("Z axis is not available for this type of plane.");
    }

    @Override
    public final float getMaxValue() {
        throw new UnsupportedOperationException("Z axis is not available for this type of plane.");
    }

    @Override
    public final int getColumnCount() {
        return 3;
    }

    @Override
    public final float getScaleX() {
        return this.bounds.getWidth() - (this.leftOffset + this.rightOffset);
    }

    @Override
    public final float getScaleY() {
        return this.bounds.getHeight() - (this.bottomOffset + this.topOffset);
    }

    /**
     * These four getters return raw offsets: getOffsetY gives rightOffset, getWidth bottomOffset
     * and getHeight topOffset.
     */
    @Override
    public final float getOffsetX() {
        return this.leftOffset;
    }

    @Override
    public final float getOffsetY() {
        return this.rightOffset;
    }

    @Override
    public final float getWidth() {
        return this.bottomOffset;
    }

    @Override
    public final float getHeight() {
        return this.topOffset;
    }

    @Override
    public final Rect getBounds() {
        return this.bounds;
    }

    @Override
    public final long getTickCount() {
        return this.origin;
    }

    /**
     * Depth per thousand of the plot width projected through the rotation: width 200, rotation 0
     * and depth 100 give 200*1*100/1000 = 20.
     */
    @Override
    public final float getLineWidth() {
        return this.chartModel.getShapeFormat() == null ? 0.0F : this.getScaleX() * (float)Math.cos(MathUtil.toRadians(this.getAngle())) * (float)this.chartModel.getShapeFormat().getDepth() / 1000.0F;
    }

    @Override
    public final ChartFont getFont() {
        return this.chartModel.getShapeFormat();
    }

    /**
     * Rotation in degrees, as fed to MathUtil.toRadians; 0 without a shape format.
     */
    private int getAngle() {
        return this.chartModel.getShapeFormat() == null ? 0 : this.chartModel.getShapeFormat().getRotation();
    }
}
