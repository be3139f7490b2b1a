/*
 * Lays out the plot area of a 3D chart shown in perspective by keeping four insets inside fixed
 * bounds. reset pads the insets, fits an ellipse whose height depends on the elevation angle, and
 * then moves the area up by a depth term. containsNode later grows the insets to fit overhanging
 * rectangles and marks the cached semi-axes stale, and getPadding and getSpacing recompute them on
 * demand. Most point, slot and axis queries throw UnsupportedOperationException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

final class PerspectivePlane implements ChartPlane
{
    /**
     * Keeps the bounds and anchor as given. When the chart's 3D format reports axes that are not
     * at right angles, a warning is drawn through the layout resources and construction still goes
     * on.
     */
    PerspectivePlane(com.drarorel.tika.asp.words.DmlChart chart, ChartBuildContext context, RectF bounds, long anchor, boolean suppressed)
    {
        this.chart = chart;
        this.context = context;

        if (this.chart.getTextFormat() != null && !this.chart.getTextFormat().isRightAngleAxes())
        {
            this.context.getLayoutContext().getResources().drawText(1, 2, "Perspective view of 3D charts is not supported.");
        }

        this.anchor = anchor;
        this.bounds = bounds;
        // Padding is the minimum every inset reaches in reset, unless the plane is suppressed.
        this.padding = NodeUtils.toPoints(10);
        this.suppressed = suppressed;
    }

    /**
     * Insets are never cleared here, so a second reset builds on the insets left by the first.
     */
    @Override
    public final void reset()
    {
        this.layoutInsets();
    }

    /**
     * Nothing happens here or in applyLayout and render; all geometry is set in reset and
     * containsNode.
     */
    @Override
    public final void layout()
    {
    }

    @Override
    public final void applyLayout()
    {
    }

    @Override
    public final void render()
    {
    }

    /**
     * Returns the left inset; getHeight, getScaleX and getScaleY likewise return the right, top
     * and bottom insets.
     */
    @Override
    public final float getWidth()
    {
        return this.leftOffset;
    }

    @Override
    public final float getHeight()
    {
        return this.rightOffset;
    }

    @Override
    public final float getScaleX()
    {
        return this.topOffset;
    }

    @Override
    public final float getScaleY()
    {
        return this.bottomOffset;
    }

    @Override
    public final RectF getRoot()
    {
        return this.bounds;
    }

    /**
     * Returns the anchor passed to the constructor, unchanged.
     */
    @Override
    public final long getTimestamp()
    {
        return this.anchor;
    }

    /**
     * Point mapping is not available on this plane, so any caller that reaches it gets an
     * UnsupportedOperationException.
     */
    @Override
    public final long computeOffset(double value1, double value2)
    {
        throw new UnsupportedOperationException("Getting points is not supported for this type of plane.");
    }

    @Override
    public final long computeOffsetRounded(double value1, double value2, boolean toScreen)
    {
        throw new UnsupportedOperationException("Getting points is not supported for this type of plane.");
    }

    @Override
    public final long[] getSeriesValues(com.drarorel.tika.asp.words.ChartSeries series)
    {
        throw new UnsupportedOperationException("Getting points is not supported for this type of plane.");
    }

    @Override
    public final int[] getSeriesIndices(com.drarorel.tika.asp.words.ChartSeries series)
    {
        throw new UnsupportedOperationException("Getting segment indices is not supported for this type of plane.");
    }

    @Override
    public final Transform getSlot(int index, int depth)
    {
        throw new UnsupportedOperationException("Getting front offset matrix is not supported for this type of plane.");
    }

    @Override
    public final Transform getSlotAt(int index)
    {
        throw new UnsupportedOperationException("Getting rear offset matrix is not supported for this type of plane.");
    }

    @Override
    public final float measureText(int index, int count, int depth)
    {
        throw new UnsupportedOperationException("Getting bar width is not supported for this type of plane.");
    }

    /**
     * Plot width left after both side insets. For example, bounds 400 wide with left and right
     * insets of 50 give 300. The result goes negative if the insets outgrow the bounds.
     */
    @Override
    public final float getOffsetX()
    {
        return this.bounds.getWidth() - (this.leftOffset + this.rightOffset);
    }

    @Override
    public final float getOffsetY()
    {
        return this.bounds.getHeight() - (this.topOffset + this.bottomOffset);
    }

    /**
     * Returns the vertical semi-axis of the fitted ellipse.
     */
    @Override
    public final float getPadding()
    {
        // NaN means the cache is stale. computeOffsets also adds to all four insets, but a plot
        // that already fits the ellipse gets nothing added, so a recompute after a reset keeps it.
        if (Float.isNaN(verticalOffset))
        {
            computeOffsets();
        }

        return this.verticalOffset;
    }

    /**
     * Returns the horizontal semi-axis, which is recomputed on demand in the same way as
     * getPadding.
     */
    @Override
    public final float getSpacing()
    {
        if (Float.isNaN(horizontalOffset))
        {
            computeOffsets();
        }

        return this.horizontalOffset;
    }

    /**
     * Depth shift in points: plot width × cos(elevation) × depthPercent / 1000. For example, width
     * 200, elevation 60 and depth 100 give 200 × 0.5 × 100 / 1000 = 10. It is 0 when the chart has
     * no 3D format.
     */
    @Override
    public final float getRotation()
    {
        return this.chart.getTextFormat() == null ? 0.0F : this.getOffsetX() * (float)Math.cos(Math.toRadians(this.getElevationAngle())) * this.chart.getTextFormat().getDepthPercent() / 1000.0F;
    }

    @Override
    public final com.drarorel.tika.asp.words.Perspective3D getLayoutInfo()
    {
        return this.chart.getTextFormat();
    }

    @Override
    public final int getIndex()
    {
        throw new UnsupportedOperationException("Getting OrdinateOrientation is not supported for this type of plane.");
    }

    @Override
    public final int getRowCount()
    {
        throw new UnsupportedOperationException("Getting ZOrientation is not supported for this type of plane.");
    }

    @Override
    public final ChartValuePoint[] getSections()
    {
        throw new UnsupportedOperationException("Getting OrdinateRange is not supported for this type of plane.");
    }

    @Override
    public final float getMinValue()
    {
        throw new UnsupportedOperationException("Z axis is not available for this type of plane.");
    }

    @Override
    public final float getMaxValue()
    {
        throw new UnsupportedOperationException("Z axis is not available for this type of plane.");
    }

    @Override
    public final int getColumnCount()
    {
        return 3;
    }

    // Grows the insets so that the given rectangle fits into the bounds.
    @Override
    public final boolean containsNode(RectF rect)
    {
        // A suppressed plane never grows, so it reports every rectangle as not handled.
        if (this.suppressed)
        {
            return false;
        }
        else if (rect.isEmpty())
        {
            return false;
        }
        else
        {
            // Overhangs use rect coordinates relative to the plane origin. b1 is how far the rect
            // starts left of 0, and num2 is how far its right edge passes the bounds width; b2 and
            // num3 do the same vertically.
            float b1 = (float) MathUtil.round(-rect.getX(), 3);
            float num2 = (float)MathUtil.round(rect.getWidth() - this.bounds.getWidth() - b1, 3);
            float b2 = (float)MathUtil.round(-rect.getY(), 3);
            float num3 = (float)MathUtil.round(rect.getHeight() - this.bounds.getHeight() - b2, 3);

            // For example, with bounds 400 wide and a rect at x -5 with width 420: b1 = 5 and num2
            // = 420 - 400 - 5 = 15.
            if (b1 <= 0.0F && num2 <= 0.0F && b2 <= 0.0F && num3 <= 0.0F)
            {
                return false;
            }
            else
            {
                this.leftOffset += Math.max(b1, 0.0F);
                this.rightOffset += Math.max(num2, 0.0F);
                this.topOffset += Math.max(b2, 0.0F);
                this.bottomOffset += Math.max(num3, 0.0F);
                // Both side insets take the larger value, which keeps the plot horizontally
                // centred. In the example, sides that start at 20 each become 25 and 35, then both
                // become 35.
                this.leftOffset = Math.max(this.leftOffset, this.rightOffset);
                this.rightOffset = this.leftOffset;

                // Top and bottom are made equal only when there is no depth shift; otherwise the
                // offset between them that reset added would be lost.
                if (DoubleUtil.isZero(this.getRotation()))
                {
                    this.topOffset = Math.max(this.topOffset, this.bottomOffset);
                    this.bottomOffset = this.topOffset;
                }

                // The cached semi-axes go stale, so the next getPadding or getSpacing recomputes
                // them from the grown insets.
                this.resetOffsets();
                return true;
            }
        }
    }

    /**
     * Raises every inset to at least num and leaves larger insets alone.
     */
    private void expandAll(float num)
    {
        this.setBounds(num, num, num, num);
    }

    /**
     * Arguments map to left, right, top and bottom. Each inset takes the larger of its current
     * value and the argument, so this never shrinks an inset.
     */
    @Override
    public final void setBounds(float b1, float b2, float b3, float b4)
    {
        this.leftOffset = Math.max(this.leftOffset, b1);
        this.rightOffset = Math.max(this.rightOffset, b2);
        this.topOffset = Math.max(this.topOffset, b3);
        this.bottomOffset = Math.max(this.bottomOffset, b4);
    }

    /**
     * Centre of the plot area in bounds coordinates, packed into one long. For example, a left
     * inset of 50 and a plot width of 300 give x = 200.
     */
    @Override
    public final long getRangeLimit()
    {
        return FixedPoint.pack(this.getOffsetX() / 2.0F + this.leftOffset, this.getOffsetY() / 2.0F + this.topOffset);
    }

    /**
     * No surface rectangle exists for this plane, so callers get RectF.EMPTY.
     */
    @Override
    public final RectF getSurface()
    {
        return RectF.EMPTY;
    }

    /**
     * Order matters. Padding comes first so that the ellipse is fitted inside it, then the
     * ellipse, then the depth shift, which reads the width that computeOffsets just left. Bottom
     * grows and top shrinks by the same amount, which moves the plot up without changing its
     * height.
     */
    private void layoutInsets()
    {
        if (!this.suppressed)
        {
            this.expandAll(this.padding);
        }

        this.computeOffsets();
        this.bottomOffset += this.getRotation();
        this.topOffset -= this.getRotation();
        this.resetOffsets();
    }

    // Shrinks the plot area to the ellipse visible at the current elevation.
    private void computeOffsets()
    {
        // num1 and num2 are the half width and half height of the current plot area.
        float num1 = this.getOffsetX() / 2.0F;
        float num2 = this.getOffsetY() / 2.0F;

        // At zero elevation the ellipse is a circle with the smaller half-size; for example, a
        // 200×100 area gives 50 for both.
        if (this.getElevationAngle() == 0)
        {
            this.verticalOffset = Math.min(num2, num1);
            this.horizontalOffset = this.verticalOffset;
        }
        else
        {
            // Vertical semi-axis of a pie as wide as the plot, seen at this elevation.
            float num3 = num1 * (float)Math.sin(Math.toRadians(this.getElevationAngle()));
            // The vertical semi-axis is capped at the half height, and when it is capped the
            // horizontal one shrinks in proportion. For example, half sizes 100 and 50 at 90
            // degrees give num3 = 100, vertical 50 and horizontal 100 × 50/100 = 50.
            this.verticalOffset = Math.min(num2, num3);
            this.horizontalOffset = num1 * (this.verticalOffset / num3);
        }

        // The space left on each axis is added to both opposite insets, which centres the ellipse.
        // The 90-degree example adds 50 to the left and right insets and 0 to the top and bottom.
        float num5 = num1 - this.horizontalOffset;
        this.leftOffset += num5;
        this.rightOffset += num5;
        num5 = num2 - this.verticalOffset;
        this.topOffset += num5;
        this.bottomOffset += num5;
    }

    private void resetOffsets()
    {
        // NaN marks both cached semi-axes as stale for getPadding and getSpacing.
        this.verticalOffset = this.horizontalOffset = Float.NaN;
    }

    private int getElevationAngle()
    {
        // Elevation is the format's X rotation in degrees, or 0 when the chart has no 3D format.
        return this.chart.getTextFormat() == null ? 0 : this.chart.getTextFormat().getRotationX();
    }

    /**
     * Cached semi-axes of the fitted ellipse. They are NaN until computeOffsets runs and again
     * after resetOffsets.
     */
    private float verticalOffset = Float.NaN;
    private float horizontalOffset = Float.NaN;
    /**
     * Insets from the bounds edges; the plot area is the bounds minus these.
     */
    private float leftOffset;
    private float rightOffset;
    private float topOffset;
    private float bottomOffset;
    private float padding;
    private RectF bounds;
    private long anchor = 0L;
    private boolean suppressed;
    private com.drarorel.tika.asp.words.DmlChart chart;
    private ChartBuildContext context;
}
