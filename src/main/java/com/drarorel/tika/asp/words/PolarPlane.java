/*
 * Lays out and draws a polar chart in which the primary axis gives the angle and the secondary
 * axis gives the distance from the centre. computeAxes sizes the insets so that angular labels fit
 * around a circle with a radius of half the smaller plot side, and clampInsets then centres that
 * circle. polarPoint turns a value pair into a point by sweeping an arc from -90 degrees. The
 * scale, label and gridline methods all place their geometry through polarPoint.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

final class PolarPlane extends AbstractChartPlane
{
    PolarPlane(ChartAxisPair axisPair, ChartBuildContext dc, RectF boundingRect, boolean suppressLabels)
    {
        super(axisPair.getPrimaryAxis(), axisPair.getValueAxis(), dc, boundingRect, suppressLabels);
    }

    @Override
    public final void reset() throws Exception
    {
        updateBounds();
    }

    /**
     * With swapped axes, value1 is the angle and value2 the distance; otherwise it is the reverse.
     * NaN inputs are treated as 0 before mapping, so they land where a value of 0 maps.
     */
    @Override
    public final long computeOffsetRounded(double value1, double value2, boolean toScreen) throws Exception
    {
        double num1 = this.axesSwapped ? value1 : value2;
        double num2 = this.axesSwapped ? value2 : value1;

        if (Double.isNaN(num1)) num1 = 0.0D;
        if (Double.isNaN(num2)) num2 = 0.0D;

        return this.polarPoint(num1, num2);
    }

    /**
     * Centre of the plot area, which is also the circle's centre and the point where a zero
     * distance maps.
     */
    @Override
    public final long getRangeLimit()
    {
        return FixedPoint.pack(this.leftOffset + (this.getOffsetX() / 2.0F), this.topOffset + (this.getOffsetY() / 2.0F));
    }

    @Override
    public final float measureText(int index, int count, int depth)
    {
        throw new UnsupportedOperationException("Getting bar width is not supported for this type of plane.");
    }

    /**
     * For each angular tick, passes the centre and that tick's outer point at the secondary
     * maximum to renderShape, then hands the tick to renderPoint.
     */
    @Override
    protected final DrawCanvas createPrimaryScale() throws Exception
    {
        long rangeLimit = this.getRangeLimit();
        DrawCanvas primaryScale = this.context.getSlot(3);

        for (ChartValuePoint cellValue : this.primaryAxis.getFormatting().getPoints())
        {
            this.renderShape(rangeLimit, this.polarPoint(cellValue.getValue(), this.secondaryAxis.getFormatting().getMax()), this.secondaryAxis.getTextMetrics(), this.context.getSlot(3), this.secondaryAxis.getLabelFormat());
            this.renderPoint(cellValue, false);
        }

        return primaryScale;
    }

    /**
     * Only every labelStep-th radial tick is labelled, where the step comes from the ring spacing
     * and the secondary text properties. For example, a step of 2 labels ticks 0, 2, 4 and so on.
     */
    @Override
    protected final DrawCanvas createSecondaryScale() throws Exception
    {
        DrawCanvas secondaryScale = this.context.getSlot(3);

        for (int i = 0; i < this.secondaryAxis.getFormatting().getPoints().length; ++i)
        {
            if (i % this.labelStep() == 0)
            {
                this.renderPoint(this.secondaryAxis.getFormatting().getPoints()[i], true);
            }
        }

        return secondaryScale;
    }

    @Override
    protected final void drawPoint(ChartValuePoint value, boolean isSecondary) throws Exception
    {
        // Values whose text is #N/A get no label.
        if ("#N/A".equals(value.getText()))
        {
            return;
        }

        ChartAxis axis = isSecondary ? this.secondaryAxis : this.primaryAxis;
        // A secondary label sits at the primary maximum angle and at its own distance; a primary
        // label sits on the outer ring at the secondary maximum.
        long num1 = this.polarPoint(isSecondary ? this.primaryAxis.getFormatting().getMax() : value.getValue(), isSecondary ? value.getValue() : this.secondaryAxis.getFormatting().getMax());
        TextShapeBuilder textFitResult = NodeUtils.createLabel(value, this.context.getHeight(), axis.getTextProperties(), axis.getLabelFormat(), this.context);
        long num4;

        if (isSecondary)
        {
            // The secondary label ends left of its point by the label offset and is centred
            // vertically.
            num4 = FixedPoint.pack(Float.intBitsToFloat((int)num1) - (textFitResult.getBounds().getWidth() + this.secondaryAxis.getLabelOffsetPoints()), FixedPoint.getY(num1) - textFitResult.getBounds().getHeight() / 2.0F);
        }
        else
        {
            // Place the label around the circle depending on its angle.
            float angle = (float)(value.getValue() - this.primaryAxis.getFormatting().getMin()) * this.sectorAngle();
            // Placement depends on the angle. At 0 the label is centred above the point; between 0
            // and 180 it sits to the right, centred vertically; at 180 it is centred below;
            // between 180 and 360 it sits to the left. Any other angle, negative or 360 and over,
            // uses the point itself as the label's top-left corner.
            num4 = !DoubleUtil.areEqual((double)angle, 0.0D) ? (angle <= 0.0F || angle >= 180.0F ? (!DoubleUtil.areEqual((double)angle, 180.0D) ? (angle <= 180.0F || angle >= 360.0F ? num1 : FixedPoint.pack(Float.intBitsToFloat((int)num1) - textFitResult.getBounds().getWidth() - this.primaryAxis.getLabelOffsetPoints(), FixedPoint.getY(num1) - textFitResult.getBounds().getHeight() / 2.0F)) : FixedPoint.pack(Float.intBitsToFloat((int)num1) - textFitResult.getBounds().getWidth() / 2.0F, FixedPoint.getY(num1) + this.primaryAxis.getLabelOffsetPoints())) : FixedPoint.pack(Float.intBitsToFloat((int)num1) + this.primaryAxis.getLabelOffsetPoints(), FixedPoint.getY(num1) - textFitResult.getBounds().getHeight() / 2.0F)) : FixedPoint.pack(Float.intBitsToFloat((int)num1) - textFitResult.getBounds().getWidth() / 2.0F, FixedPoint.getY(num1) - (textFitResult.getBounds().getHeight() + this.primaryAxis.getLabelOffsetPoints()));
        }

        // The chosen corner moves the label's transform, and the label is then appended to context
        // slot 21.
        textFitResult.getLayout().getTransform().translate(Float.intBitsToFloat((int)num4), FixedPoint.getY(num4));
        this.context.getSlot(21).append(textFitResult.getLayout());
    }

    @Override
    protected final void drawSeries()
    {

    }

    /**
     * Minor gridlines go before major ones, and each kind is drawn only when the secondary axis
     * defines it.
     */
    @Override
    protected final void drawOverlay() throws Exception
    {
        if (this.secondaryAxis.getMinorGridlines() != null)
        {
            this.drawLabels(false);
        }

        if (this.secondaryAxis.getMajorGridlines() != null)
        {
            this.drawLabels(true);
        }
    }

    /**
     * Each radial tick gets one array with one point per angular tick at that distance, and the
     * array goes to renderPoints with the matching gridline borders.
     */
    private void drawLabels(boolean isMajor) throws Exception
    {
        ChartValuePoint[] array = isMajor ? this.secondaryAxis.getFormatting().getPoints() : this.secondaryAxis.getFormatting().getMinorPoints();
        ChartShapeProperties borderSource = isMajor ? this.secondaryAxis.getMajorGridlines().getBorders() : this.secondaryAxis.getMinorGridlines().getBorders();

        for (ChartValuePoint cellValue : array)
        {
            long[] array2 = new long[this.primaryAxis.getFormatting().getPoints().length];

            for (int i = 0; i < this.primaryAxis.getFormatting().getPoints().length; ++i)
            {
                array2[i] = this.polarPoint(this.primaryAxis.getFormatting().getPoints()[i].getValue(), cellValue.getValue());
            }

            this.renderPoints(array2, borderSource, isMajor);
        }
    }

    @Override
    protected final void computeAxes() throws Exception
    {
        // The top inset starts at the primary axis line spacing plus the label offset, which is
        // room for the label above the circle at angle 0.
        this.topOffset = this.primaryAxis.getLineSpacing() + this.primaryAxis.getLabelOffsetPoints();

        for (ChartValuePoint cellValue : this.primaryAxis.getFormatting().getPoints())
        {
            float angle = (float)(cellValue.getValue() - this.primaryAxis.getFormatting().getMin()) * this.sectorAngle();
            double angleInRadians = Math.toRadians(angle);
            TextShapeBuilder textFitResult = NodeUtils.createLabel(cellValue, this.context.getHeight(), this.primaryAxis.getTextProperties(), this.primaryAxis.getLabelFormat(), this.context);
            // num3 is the horizontal room a label needs: its width plus the label offset.
            float num3 = textFitResult.getBounds().getWidth() + this.primaryAxis.getLabelOffsetPoints();

            // A label centred at 0 or 180 needs half its width on each side beyond the radius.
            if (angle == 0.0F || angle == 180.0F)
            {
                this.leftOffset = Math.max(this.leftOffset, (num3 / 2.0F) - this.radius());
                this.rightOffset = Math.max(this.rightOffset, (num3 / 2.0F) - this.radius());
            }

            // num4 is how far the label passes the plot edge. The circle reaches |sin| × radius
            // sideways, which leaves radius - |sin| × radius to the edge. For example, with radius
            // 100 and room 35, 90 degrees gives 35, while 30 degrees gives 35 - 50 = -15, so the
            // inset does not grow.
            float num4 = num3 - (this.radius() - (Math.abs((float)Math.sin(angleInRadians)) * this.radius()));

            // radius() is read again from the current insets, so insets grown by earlier ticks
            // shrink the circle used for later ones.
            if (angle > 0.0F && angle < 180.0F)
            {
                this.rightOffset = Math.max(this.rightOffset, num4);
            }
            else if (angle > 180.0F && angle < 360.0F)
            {
                this.leftOffset = Math.max(this.leftOffset, num4);
            }

            // Bottom room: at 180 degrees (cos -1) it equals topOffset, and at 0 degrees it is
            // topOffset - 2 × radius.
            float num5 = this.topOffset - (this.radius() + ((float)Math.cos(angleInRadians) * this.radius()));
            this.bottomOffset = Math.max(this.bottomOffset, num5);
        }

        this.clampInsets();
    }

    private void clampInsets()
    {
        // With no room for a circle, all insets drop to 0 before centring.
        if (this.radius() <= 0.0F)
        {
            this.bottomOffset = 0.0F;
            this.topOffset = 0.0F;
            this.rightOffset = 0.0F;
            this.leftOffset = 0.0F;
        }

        // num1 and num2 are the side and top slack around a square of side 2 × radius. For
        // example, 300×200 bounds with zero insets give radius 100, num1 = 50 and num2 = 0. Each
        // pair of insets is set to its slack only when both are below it, which centres the
        // circle.
        float num1 = (this.bounds.getWidth() - (this.radius() * 2.0F)) / 2.0F;
        float num2 = (this.bounds.getHeight() - (this.radius() * 2.0F)) / 2.0F;

        if (leftOffset < num1 && rightOffset < num1)
        {
            this.rightOffset = num1;
            this.leftOffset = num1;
        }

        if (topOffset < num2 && bottomOffset < num2)
        {
            this.bottomOffset = num2;
            this.topOffset = num2;
        }
    }

    /**
     * Sections are the secondary axis's tick values.
     */
    @Override
    public final ChartValuePoint[] getSections() throws Exception
    {
        return this.secondaryAxis.getFormatting().getPoints();
    }

    @Override
    public final float getMinValue()
    {
        throw new UnsupportedOperationException("Z axis is not available for polar plane.");
    }

    @Override
    public final float getMaxValue()
    {
        throw new UnsupportedOperationException("Z axis is not available for polar plane.");
    }

    @Override
    public final int getColumnCount()
    {
        return 2;
    }

    @Override
    public final int getRowCount()
    {
        throw new UnsupportedOperationException("Z axis is not available for polar plane.");
    }

    /**
     * The orientation comes from the secondary axis scaling.
     */
    @Override
    public final int getIndex()
    {
        return this.secondaryAxis.getScaling().getOrientation();
    }

    /**
     * Half the smaller side of the plot area; for example, 300×200 gives 100.
     */
    private float radius()
    {
        return this.getOffsetX() > this.getOffsetY() ? this.getOffsetY() / 2.0F : this.getOffsetX() / 2.0F;
    }

    /**
     * Degrees per angular unit; for example, a range of 4 gives 90 degrees.
     */
    private float sectorAngle() throws Exception
    {
        return 360.0F / (float)this.primaryAxis.getFormatting().getRange();
    }

    /**
     * Points per radial unit, which polarPoint passes to scaleValue to turn a distance into a
     * radius.
     */
    private float gridStep() throws Exception
    {
        return this.radius() / (float)this.secondaryAxis.getFormatting().getRange();
    }

    /**
     * The radius divided by the number of gaps between the secondary tick values.
     */
    private float ringSpacing() throws Exception
    {
        return this.radius() / (float)(this.secondaryAxis.getFormatting().getPoints().length - 1);
    }

    private int labelStep() throws Exception
    {
        return AxisFormats.lineCount(this.ringSpacing(), this.secondaryAxis.getTextProperties(), this.context);
    }

    // Maps an angular value and a radial value to a point on the plot.
    private long polarPoint(double value1, double value2) throws Exception
    {
        // Both values are taken relative to their axis minimum.
        double num1 = value1 - this.primaryAxis.getFormatting().getMin();
        double num2 = value2 - this.secondaryAxis.getFormatting().getMin();

        // A zero distance, or a non-positive one on a log axis, maps straight to the centre
        // without building an arc.
        if (DoubleUtil.isZero(num2))
        {
            return this.getRangeLimit();
        }

        if (this.secondaryAxis.isLogScale() && num2 <= 0.0D)
        {
            return this.getRangeLimit();
        }

        // Sweep angle in degrees; for example, sectorAngle 90 and a value of min + 1 give 90. The
        // label code treats a sweep of 0 as the top of the circle.
        float d1 = (float)num1 * this.sectorAngle();
        float num3 = this.scaleValue(num2, this.gridStep(), this.secondaryAxis);
        long rangeLimit = this.getRangeLimit();

        // The arc's circle fits a square of side 2 × num3 around the centre, and its end point
        // after sweeping d1 from -90 degrees is the mapped point.
        return new com.drarorel.tika.asp.words.internal.Arc(new com.drarorel.tika.asp.words.internal.RectF(Float.intBitsToFloat((int)rangeLimit) - num3, FixedPoint.getY(rangeLimit) - num3, num3 * 2.0F, num3 * 2.0F), -90.0D, d1).getEndPoint();
    }
}
