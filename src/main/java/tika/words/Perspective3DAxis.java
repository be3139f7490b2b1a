/*
 * Lays out the axes, floor, walls, gridlines and series-name labels of a 3D chart in which each
 * series sits one depth step behind the previous, seen at right angles. The depth step is held as
 * stepX and stepY, taken from the two rotation angles and shrunk so the whole depth fits within
 * three quarters of the plot height. Depth-shifted points come from matrices that translate by
 * multiples of these steps. The margin hooks undo the depth shifts with a factor of -1, recompute
 * the steps from the unshifted size, then shift again with +1. The drawing hooks then add shapes
 * to numbered layers of the render context.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.ElementBase;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;

/**
 * The class implements the most of 3D charts axises layout algorithm.
 */
class Perspective3DAxis extends CartesianPlane
{
    /**
     * Full depth translation (stepX * getIndex(), -stepY * getIndex()), built on first use from
     * the steps of that moment; later changes to stepX or stepY do not reach it.
     */
    private Matrix cachedTransform;
    /**
     * Horizontal screen offset of one depth step; its sign says whether depth grows to the right
     * (positive) or the left (negative) and so which margin receives the depth room.
     */
    protected float stepX;
    protected float stepY;
    /**
     * Guards seriesMax so the label widths are measured only once.
     */
    private boolean seriesMaxCached;
    private float seriesMax;
    /**
     * Becomes true once a scale is stored; until then getScale reports 1.
     */
    private boolean scaleCached;
    private float scale;
    /**
     * Share of the axis extent per category (or per series when there is a single point), stored
     * by recalculateScale and reused by centerAxisVertically.
     */
    private float tickSpacing;

    Perspective3DAxis(ChartTitleModel model, ChartGroup chGroup, RenderContext canvas, Rect rect, boolean swapped)
    {
        super(model, chGroup, canvas, rect, swapped);
        // A perspective (non-right-angle) view only raises a warning; layout still proceeds with
        // the right-angle projection.
        if (!getFont().isRightAngleAxes())
        {
            this.context.getOwner().getWarnings().warn(1, 2,
                    "Perspective view of 3D charts is not supported.");
        }
    }

    @Override
    public final void prepare() throws Exception
    {
        super.prepare();
        // Runs after the base preparation so the margins it raises are not overwritten.
        clampAxisBounds();
    }

    @Override
    public final long[] getSeriesValues(ChartSeries series) throws Exception
    {
        // Sized by point count, so points skipped below keep the value 0.
        long[] result = new long[series.getPointCount()];
        for (int i = 0; i < series.getPointCount(); i++)
        {
            CellValue point = series.getCachedValues().getValueAt(i);
            CellValue pointZ = series.getCategories().getValueAt(i);
            if (pointZ == null || CellValue.isMissing(point))
                continue;
            // The category value is passed as the depth value, so each point is placed by value
            // and by its category.
            result[i] = this.computeY(point.getValue(), pointZ.getValue(), true);
        }
        return result;
    }

    @Override
    public final void endLayout() throws Exception
    {
        // Corners are packed points at the axis min/max; the four transformed points below are the
        // same corners moved through the full depth.
        long bottomLeftBackCorner = toPoint(this.primaryAxis.getAxisOptions().getMin(), this.secondaryAxis.getAxisOptions().getMin());
        long bottomRightBackCorner = toPoint(this.primaryAxis.getAxisOptions().getMax(), this.secondaryAxis.getAxisOptions().getMin());
        long topLeftFrontCorner = toPoint(this.primaryAxis.getAxisOptions().getMin(), this.secondaryAxis.getAxisOptions().getMax());
        long topRightFrontCorner = toPoint(this.primaryAxis.getAxisOptions().getMax(), this.secondaryAxis.getAxisOptions().getMax());
        long bottomLeftFrontCorner = getTransform().transformPoint(bottomLeftBackCorner);
        long bottomRightFrontCorner = getTransform().transformPoint(bottomRightBackCorner);
        long topLeftBackCorner = getTransform().transformPoint(topLeftFrontCorner);
        long topRightBackCorner = getTransform().transformPoint(topRightFrontCorner);
        // The floor uses opacity 100 and op false, which selects the floor style in createShape;
        // the next two shapes use the wall style.
        if (this.chartModel.getLineFormat() != null)
            this.addWallShape(bottomLeftFrontCorner, bottomRightFrontCorner, topRightBackCorner, topLeftBackCorner, this.chartModel.getLineFormat().getLayout(), this.chartModel.getLineFormat().getFormatting(), 100, false);
        if (this.chartModel.getSecondaryLine() != null)
            this.addWallShape(bottomLeftBackCorner, topLeftFrontCorner, topLeftBackCorner, bottomLeftFrontCorner, this.chartModel.getSecondaryLine().getLayout(), this.chartModel.getSecondaryLine().getFormatting(), 50, true);
        // When swapped, reverse order on the secondary axis moves this wall from the minimum side
        // to the maximum side.
        if (this.swapped)
            if (this.secondaryAxis.getReverseOrder())
                this.addWallShape(topLeftFrontCorner, topRightFrontCorner, topRightBackCorner, topLeftBackCorner, this.getAxisOrDefault().getLayout(), this.getAxisOrDefault().getFormatting(), 75, true);
            else
                this.addWallShape(bottomLeftBackCorner, bottomRightBackCorner, bottomRightFrontCorner, bottomLeftFrontCorner, this.getAxisOrDefault().getLayout(), this.getAxisOrDefault().getFormatting(), 75, true);
        // A swapped chart whose secondary axis crosses at its minimum already has that plane drawn
        // by the wall above, so the default grid plane is skipped.
        if (this.swapped && MathUtil.approxEquals(this.secondaryAxis.getAxisOptions().getCrossesAt(), this.secondaryAxis.getAxisOptions().getMin()))
            return;
        drawDefaultGrid();
    }

    @Override
    protected final void adjustMargins() throws Exception
    { if (!isSingleSeries())
            super.adjustMargins(); }

    private void drawDefaultGrid() throws Exception
    {
        // Swapped charts lay this plane along the primary range at the secondary crossing;
        // otherwise along the secondary range at the primary crossing.
        long bottomLeftBackCorner = this.swapped ? toPoint(this.primaryAxis.getAxisOptions().getMin(), this.secondaryAxis.getAxisOptions().getCrossesAt()) : toPoint(this.primaryAxis.getAxisOptions().getCrossesAt(), this.secondaryAxis.getAxisOptions().getMin());
        long bottomRightBackCorner = this.swapped ? toPoint(this.primaryAxis.getAxisOptions().getMax(), this.secondaryAxis.getAxisOptions().getCrossesAt()) : toPoint(this.primaryAxis.getAxisOptions().getCrossesAt(), this.secondaryAxis.getAxisOptions().getMax());
        long bottomLeftFrontCorner = getTransform().transformPoint(bottomLeftBackCorner);
        long bottomRightFrontCorner = getTransform().transformPoint(bottomRightBackCorner);
        this.addWallShape(bottomLeftBackCorner, bottomRightBackCorner, bottomRightFrontCorner, bottomLeftFrontCorner, this.getAxisOrDefault().getLayout(), this.getAxisOrDefault().getFormatting(), 75, true);
    }

    private void addWallShape(long offsetA, long offsetB, long offsetC, long offsetD, BorderSource border, LabelOptions labelOptions, int opacity, boolean op) throws Exception
    {
        ShapeElement shape = this.createShape(offsetA, offsetB, offsetC, offsetD, border, labelOptions, op);
        // The opacity is applied to the fill that createShape has already formatted.
        shape.setFill(FillUtil.applyOpacity(shape.getFill(), opacity));
    }

    @Override
    protected final void onPostLayout() throws Exception
    {
        if (this.chartModel.getTitle().getText() == null)
            return;
        this.context.pointAt(10).add(super.buildAxisTitleShape());
    }

    @Override
    public final Rect getPalette()
    {
        // Widens the rectangle on the side that depth grows toward: with stepX = -5 and 3 series,
        // l = leftMargin - 15 and w = scaleX + 15.
        float l = this.stepX < 0.0F ? this.leftMargin + this.stepX * this.getIndex() : this.leftMargin;
        float t = this.stepY > 0.0F ? this.topMargin - this.stepY * this.getIndex() : this.topMargin;
        float w = this.getScaleX() + Math.abs(this.stepX) * this.getIndex();
        float h = this.getScaleY() + Math.abs(this.stepY) * this.getIndex();
        return new Rect(l, t, w, h);
    }

    @Override
    public final Matrix getPoint(int valueZ, int valueX)
    {
        // Integer division: valueX 0 to 99 gives tick 0, 100 to 199 gives tick 1, and so on.
        int tick = valueX / 100;
        float xOffset = (float)valueX / 200f;
        float depthStepX = stepX / (tick + 1) * (float)xOffset;
        float depthStepY = stepY / (tick + 1) * (float)xOffset;
        // Trace: valueX 100 gives tick 1 and xOffset 0.5, so depthStepX = stepX / 4; with valueZ 2
        // the offset is 2.25 * stepX.
        float offsetX = depthStepX + (float)stepX * (float)valueZ;
        float offsetY = depthStepY + (float)stepY * (float)valueZ;
        Matrix transform = new Matrix();
        // Y is negated so a positive stepY moves toward smaller y, matching shiftY, which grows
        // topMargin for positive stepY.
        transform.translate(offsetX, -offsetY);
        return transform;
    }

    @Override
    public final Matrix getPointAt(int x)
    {
        // Returns a fraction of one depth step: x 250 gives depth 2, so the translation is a third
        // of stepX and stepY.
        int depth = x / 100;
        float stepX = this.stepX / (depth + 1);
        float offsetY = this.stepY / (depth + 1);
        Matrix m = new Matrix();
        m.translate(stepX, -offsetY);
        return m;
    }

    @Override
    protected void onFinalize() throws Exception
    {
        if (getIndex() > 1)
        {
            // Gives back the width lost when applyScale shrank the steps: scaleX 400 and scale 0.8
            // add 40 to each side margin. With no shrink, getScale is 1 and nothing is added.
            float extraSpace = (getScaleX()  - getScaleX() * getScale()) / 2.0f;
            this.rightMargin += extraSpace;
            this.leftMargin += extraSpace;
        }
        layoutTickLabels();
    }

    protected void layoutTickLabels() throws Exception
    {
        // Needs more than one category, a secondary axis and a non-zero index; otherwise margins
        // stay as computeSecondaryMargin left them.
        if ((this.secondaryAxis.getAxisOptions().getCategoryCount() <= 1 || this.getAxis() == null) || getIndex() == 0 )
            return;
        // Removing both shifts with the current steps before recalculateScale, and reapplying them
        // with the new steps, keeps the margins matched to the steps.
        shiftHorizontal(-1);
        shiftY(-1);
        recalculateScale();
        shiftHorizontal(1);
        shiftY(1);
        if (isSingleSeries())
        {centerAxisVertically(); return;}
        // Example: with one series, scaleY 300 and bounds height 600 the shrink is 300 - 200 =
        // 100, split as 50 on top and 50 at the bottom.
        float axisCompression = getIndex() == 1 ? 0.33333334f : 0.5f;
        float compressedLabelHeight = getScaleY() - bounds.getHeight() * axisCompression;
        float offset = compressedLabelHeight / 2;
        this.topMargin += offset;
        this.bottomMargin += offset;
        float maxLabelOffset = PackedFloatPair.getY(getPrimaryEndPosition()) + this.primaryAxis.getLabelOffsetPoints();
        alignOffsets(maxLabelOffset);
        // A non-positive bottom margin is moved into the top margin, and the steps are recomputed
        // for the new height.
        if (this.bottomMargin <= 0)
        {
            this.topMargin += this.bottomMargin;
            this.bottomMargin = 0;
            recalculateScale();
        }
    }

    @Override
    protected final void computePrimaryMargin() throws Exception
    {
        super.computePrimaryMargin();
        // Steps depend on the plot size that the base margins just set, so they are recomputed
        // before the horizontal depth room is added.
        recalculateScale();
        shiftHorizontal(1);
    }

    @Override
    protected final void computeSecondaryMargin() throws Exception
    {
        super.computeSecondaryMargin();
        if (this.isStacked())
        {
            // Stacked charts reset the vertical margins to the default before depth room is
            // applied again.
            this.topMargin = this.context.getSettings().defaultMargin;
            this.bottomMargin = this.context.getSettings().defaultMargin;
        }
        // Takes back the horizontal shift with the old steps, recomputes the steps, then applies
        // horizontal and vertical shifts with the new ones.
        shiftHorizontal(-1);
        recalculateScale();
        shiftHorizontal(1);
        shiftY(1);
    }

    @Override
    protected final Canvas2 buildPrimaryLayout() throws Exception
    {
        Canvas2 labels = super.buildPrimaryLayout();
        // A negative rotation with axis kind 0 hides the primary labels, both in the returned
        // canvas and on layer 23.
        if (getRotation() < 0 && primaryAxis.getAxisKind() == 0)
        {
            labels.clear();
            this.context.pointAt(23).clear();
        }
        if (primaryAxis.getAxisKind() == 3)
        {
            // Axis kind 3 takes the first built item as a title and moves it to layer 11; the
            // labels and layer 23 are then shifted through the full depth.
            ElementBase title = labels.getItem(0).getElement();
            context.pointAt(11).add(title);
            Canvas2 tickLabels = context.pointAt(23);
            this.addTickShapes(labels);
            this.addTickShapes(tickLabels );
        }
        return labels;
    }

    private void addTickShapes(Canvas2 shapes)
    {
        // Replaces any earlier transform so the depth translation is applied once, not stacked.
        shapes.setTransform(new Matrix());
        shapes.getTransform().multiply(getTransform());
    }

    @Override
    protected final Canvas2 buildSecondaryLayout() throws Exception
    {
        Canvas2 labels = super.buildSecondaryLayout();
        // Only moved into depth for rotationY at least 180 with axis kind 1, or rotationY below
        // 180 with kind 2; all other labels are returned as built.
        if ((getFont().getRotationY() < 180 || secondaryAxis.getAxisKind() != 1) &&
            (getFont().getRotationY() >= 180 || this.secondaryAxis.getAxisKind() != 2))
            return labels;
        // Tick labels on layer 22 get the same depth translation as the secondary labels.
        Canvas2 tickLabels = this.context.pointAt(22);
        this.addTickShapes(labels);
        this.addTickShapes(tickLabels);
        return labels;
    }

    @Override
    protected final void addLine(long bottomCorner, long topCorner, BorderSource borderFormat, boolean op, boolean vertical) throws Exception
    {
        long [] shape;
        // Despite its name this is bottomCorner moved through the full depth, and the next value
        // is topCorner moved through it.
        long transformedTop = getTransform().transformPoint(bottomCorner);
        long transformedBottom = getTransform().transformPoint(topCorner);
        // Both branches give a three-point path with one leg along depth and one along the axis;
        // rotationY above 180 on a vertical line puts the unshifted end at topCorner instead of
        // bottomCorner.
        if (vertical && getFont().getRotationY() > 180)
            shape = new long[] { transformedTop, transformedBottom, topCorner };
        else
            shape = new long[] { bottomCorner, transformedTop, transformedBottom };
        drawRanges(shape, borderFormat, op);
    }

    @Override
    protected final void onPreLayout() throws Exception
    {
        // A negative rotation and a missing or hidden secondary axis both suppress the series
        // axis.
        if (getRotation() < 0)
            return;
        if (this.getAxis() == null || this.getAxis().getHidden())
            return;
        long bottomCorner = toPoint(this.primaryAxis.getAxisOptions().getMin(), this.secondaryAxis.getAxisOptions().getCrossesAt());
        long topCorner = toPoint(this.primaryAxis.getAxisOptions().getMax(), this.secondaryAxis.getAxisOptions().getCrossesAt());
        // the packed point keeps x in its low 32 bits
        long leftCorner = (Float.intBitsToFloat((int) bottomCorner) < Float.intBitsToFloat((int) topCorner) ? bottomCorner : topCorner);
        long rightCorner = (Float.intBitsToFloat((int) bottomCorner) > Float.intBitsToFloat((int) topCorner) ? bottomCorner : topCorner);
        // Ticks start at the right end when depth runs left to right (rotationY below 180) and at
        // the left end otherwise; tickDirection is -1 and 1 to match.
        long initialTick = this.isLeftToRight() ? rightCorner : leftCorner;
        float tickDirection = this.isLeftToRight() ? -1 : 1;
        Matrix tickStep = new Matrix();
        tickStep.translate(this.stepX, -this.stepY);
        Canvas2 labels = context.pointAt(13);
        long tickPosition = initialTick;
        long previousTickPosition = initialTick;
        // Runs getIndex() + 1 times, one tick per series boundary; the last label index equals the
        // series count (or -1 after reversal) and placeDataLabel drops it.
        for (int t = 0; t <= this.getIndex(); t++)
        {
            float tickX = Float.intBitsToFloat((int) tickPosition);
            float tickStartOffsetX;
            float tickEndOffsetX = Float.intBitsToFloat((int) tickPosition);
            switch (getAxis().getMajorTickMark())
            {
                // Mark 0 spans both sides of the tick; marks 1 and other values reach to one side.
                // Example with unit 4, left-to-right, x 100: mark 0 gives 104 to 96, mark 1 gives
                // 96 to 100, other marks give 104 to 100.
                case 0:
                    tickStartOffsetX = tickX + secondaryAxis.getLabelSpacingUnit();
                    tickEndOffsetX -= secondaryAxis.getLabelSpacingUnit();
                    break;
                case 1:
                    tickStartOffsetX = tickX + tickDirection * secondaryAxis.getLabelSpacingUnit();
                    break;
                default:
                    tickStartOffsetX = tickX - tickDirection * secondaryAxis.getLabelSpacingUnit();
                    break;
            }
            addTick(tickStartOffsetX, tickPosition, tickEndOffsetX, labels);
            previousTickPosition = tickPosition;
            tickPosition = tickStep.transformPoint(tickPosition);
            placeTickLabel(t, previousTickPosition, tickPosition);
        }
        // After the loop previousTickPosition holds the last drawn tick, so the axis line runs
        // from the first tick to the last one.
        addAxisLine(initialTick, previousTickPosition, getAxis().getLabelMeasure(), labels, new BorderSource());
    }

    @Override
    protected final void onRenderEnd() throws Exception
    {
        if (this.getAxis() == null || this.getAxis().getHidden())
            return;
        // Auto major unit means one series per gridline; an auto minor unit is half the major
        // unit.
        double majorUnit = !this.getAxis().getMajorUnitIsAuto() ? this.getAxis().getMajorUnit() : 1.0;
        double minorUnit = !this.getAxis().getMinorUnitIsAuto() ? this.getAxis().getMinorUnit() : majorUnit / 2.0;
        // Minor gridlines are added before major ones, so the major ones come later in the layer.
        if (this.getAxis().getMinorGridlines() != null)
            this.drawGridLines(this.getAxis().getMinorGridlines().getLayout(), minorUnit, false);
        if (this.getAxis().getMajorGridlines() != null)
            this.drawGridLines(this.getAxis().getMajorGridlines().getLayout(), majorUnit, true);
        super.onRenderEnd();
    }

    protected void recalculateScale()
    {
        // Divides by getIndex() when series hold a single point, otherwise by the largest point
        // count.
        this.tickSpacing = this.getAxisExtent() / (isSingleSeries() ? (float) getIndex() : this.plotData.getMaxPointCount());
        float scale= ChartRenderUtil.computeDepthStep(this.plotData, this.tickSpacing, this.getFont().getDepthPercent());
        applyScale(scale);
    }

    protected final void applyScale(float scale)
    {
        // Example: scale 20 and rotationY 30 give stepX 10; rotation 15 gives stepY about 5.18.
        this.stepX = scale * (float) Math.sin(MathUtil.toRadians(this.getFont().getRotationY()));
        this.stepY = scale * (float) Math.sin(MathUtil.toRadians(this.getRotation()));
        // Keeps full depth within three quarters of the plot height: scaleY 400 with 4 series
        // gives a limit of 75, so stepY 100 leads to scale 0.75 and stepY 75, and stepX shrinks by
        // the same factor.
        if ((double)Math.abs(this.getMaxStep()) < (double)Math.abs(this.stepY))
        {
            this.setScale(this.getMaxStep() / Math.abs(this.stepY));
            this.stepY *= this.getScale();
            this.stepX *= this.getScale();
        }
    }

    private void addTick(float axisPos, long tickPos, float end, Canvas2 canvas) throws Exception
    {
        // Mark 3 draws no tick; other marks draw a horizontal segment at the tick's y.
        if (this.getAxis().getMajorTickMark() == 3)
            return;
        this.addAxisLine(PackedPoint.packFloats(axisPos, PackedPoint.getY(tickPos)), PackedPoint.packFloats(end, PackedPoint.getY(tickPos)), this.getAxis().getLabelMeasure(), canvas, this.getAxis().getScalingOptions());
    }

    private void placeTickLabel(int index, long tickStart, long tickEnd) throws Exception
    {
        // Labels land only on multiples of the tick interval, except when series hold a single
        // point.
        if (!isSingleSeries() && index % getTickInterval() != 0)
            return;
        // Orientation 0 counts series from the end, so t = 0 labels the last series.
        if (this.getAxis().getScaling().getOrientation() == 0 )
            index = plotData.getSeries().size() - (index + 1);
        this.placeDataLabel(index, tickStart, tickEnd);
    }

    private void alignOffsets(float maxOffset)
    {
        float alignOffset, trackFacingMargin;
        if (this.primaryAxis.isInverted())
        {
            // The margin on the label side is raised to maxOffset, and the other margin loses the
            // same amount so their sum stays fixed. Example: top 20, maxOffset 35 gives a shift of
            // 15, top 35 and bottom 15 smaller.
            alignOffset = this.bottomMargin - maxOffset;
            trackFacingMargin = this.bottomMargin;
        }
        else
        {
            alignOffset = maxOffset - this.topMargin;
            trackFacingMargin = this.topMargin;
        }
        if (trackFacingMargin < maxOffset)
        {
            this.topMargin += alignOffset;
            this.bottomMargin -= alignOffset;
        }
    }

    private void drawGridLines(BorderSource border, double r, boolean op) throws Exception
    {
        if (border == null)
            return;
        Matrix transform = new Matrix();
        // Each pass moves both lines r depth steps further along the depth.
        transform.translate(this.stepX * (float) r, -this.stepY * (float) r);
        long back1 = toPoint(this.primaryAxis.getAxisOptions().getMin(), this.secondaryAxis.getAxisOptions().getCrossesAt());
        long front1 = toPoint(this.primaryAxis.getAxisOptions().getMax(), this.secondaryAxis.getAxisOptions().getCrossesAt());
        long back2 = toPoint(this.primaryAxis.getAxisOptions().getCrossesAt(), this.secondaryAxis.getAxisOptions().getMin());
        long front2 = toPoint(this.primaryAxis.getAxisOptions().getCrossesAt(), this.secondaryAxis.getAxisOptions().getMax());
        // Draws rangeCount + 1 pairs: 3 series with r 0.5 give 6, so lines sit at depths 0, 0.5,
        // up to 3.
        int rangeCount = (int)((double)getIndex() / r);
        int i = 0;
        while (i <= rangeCount)
        {
            drawRange(back1, front1, border, op);
            drawRange(back2, front2, border, op);
            back1 = transform.transformPoint(back1);
            front1 = transform.transformPoint(front1);
            back2 = transform.transformPoint(back2);
            front2 = transform.transformPoint(front2);
            ++i;
        }
    }

    private float getAxisExtent()
    {
        float extent;
        // Unswapped charts measure along y; swapped stacked single-point charts take the larger of
        // the width and 1.3 times the height.
        if (!swapped)
            extent = getScaleY();
        else if (isStacked() && isSingleSeries())
            extent = Math.max(getScaleX(), getScaleY() * 1.3f);
        else
            extent = getScaleX();
        return extent;
    }

    private void shiftHorizontal(float da) throws Exception
    {
        shiftX(da);
        shiftSeriesLabels(da);
    }

    private void shiftSeriesLabels(float da) throws Exception
    {
        // Label room is added only for a visible series axis on non-stacked charts, on the side
        // the labels face.
        if (!this.isSeriesAxisVisible() || this.isStacked())
            return;
        if (this.isLeftToRight())
            this.rightMargin += da * this.getSeriesMax();
        else
            this.leftMargin += da * this.getSeriesMax();
    }

    private void centerAxisVertically()
    {
        if (!isSingleSeries())
            return;
        // Removes one tick spacing from the width and splits the rest equally between the side
        // margins.
        float centeringOffset = (getScaleX()  - tickSpacing) / 2.0f;
        this.rightMargin += centeringOffset;
        this.leftMargin += centeringOffset;
    }

    private void shiftX(float da)
    {
        // Negative stepX puts the room in the left margin; subtracting a negative product adds it.
        // Example: stepX -4, 3 series, da 1 adds 12 to leftMargin.
        if (stepX > 0)
            rightMargin += da * stepX * getIndex();
        else leftMargin -= da * stepX * getIndex();
    }

    private void shiftY(float da)
    {
        if (stepY > 0)
            topMargin += da * stepY * getIndex();
        else bottomMargin -= da * stepY * getIndex();
    }

    private void clampAxisBounds() throws Exception
    {
        // Each margin is raised to at least the room the depth needs on that side, or a small
        // minimum on the side it does not reach.
        this.leftMargin = Math.max(this.leftMargin, this.getMinX());
        this.rightMargin = Math.max(this.rightMargin, this.getMaxX());
        this.topMargin = Math.max(this.topMargin, this.getMinY());
        this.bottomMargin = Math.max(this.bottomMargin, this.getMaxY());
    }

    private ShapeElement createShape(long bottomLeftFrontCorner, long bottomRightFrontCorner, long topRightBackCorner, long topLeftBackCorner, BorderSource border, LabelOptions labelOptions, boolean op) throws Exception
    {
        ShapeElement box = ShapeElement.fromPoints(new long[] { bottomLeftFrontCorner, bottomRightFrontCorner, topRightBackCorner, topLeftBackCorner }, false, true);
        // op true selects the wall style, false the floor style; the shape goes to layer 0.
        if (op)
            ChartRenderUtil.applyFormatting(box, border, labelOptions, this.context.getSettings().getWallStyle(), 0);
        else
            ChartRenderUtil.applyFormatting(box, border, labelOptions, this.context.getSettings().getFloorStyle(), 0);
        this.context.pointAt(0).add(box);
        return box;
    }

    private void placeDataLabel(int index, long tickStart, long tickEnd) throws Exception
    {
        if (!isSeriesAxisVisible())
            return;
        // Drops indexes outside the series list, which includes the extra tick at the end of
        // onPreLayout.
        if (index < 0 || index >= this.plotData.getSeries().size())
            return;
        TextFitResult labelFit = this.measureSeriesLabel(this.plotData.getSeries().get((index)));
        // Labels go right of the tick when depth runs left to right, else left by their full width
        // plus the offset.
        float offsetX = this.isLeftToRight() ? this.getAxis().getLabelOffsetPoints() : -(labelFit.getSize().getWidth() + this.getAxis().getLabelOffsetPoints());
        long labelBase;
        // isReversed is always false here, so labels centre between the two ticks unless a
        // subclass overrides it.
        if (this.isReversed())
            labelBase = PackedPoint.packFloats(Float.intBitsToFloat((int) tickStart) + offsetX, PackedPoint.getY(tickStart));
        else
            labelBase = PackedPoint.packFloats((Float.intBitsToFloat((int) tickStart) + Float.intBitsToFloat((int) tickEnd)) / 2.0f + offsetX, (PackedPoint.getY(tickStart) + PackedPoint.getY(tickEnd)) / 2.0f);
        Matrix offset = labelFit.getShape().getTransform();
        // Shifts the label so it is vertically centred on the anchor y.
        offset.translate(Float.intBitsToFloat((int) labelBase), PackedPoint.getY(labelBase) - labelFit.getSize().getHeight() / 2.0f);
        this.context.pointAt(21).add(labelFit.getShape());
    }

    private float getMaxLabelHeight() throws Exception
    {
        float maxHeight = 0.0f;
        for (ChartSeries series : this.plotData.getSeries())
        {
            // Holds the widest label width; getSeriesMax uses it as horizontal room.
            maxHeight = Math.max(maxHeight, this.measureSeriesLabel(series).getSize().getWidth());
        }
        return maxHeight;
    }

    private TextFitResult measureSeriesLabel(ChartSeries series) throws Exception
    {
        return TextFitResult.create(ChartRenderUtil.toLabelText(series.getName()), new TextFitOptions(this.getAxis().getTextFormatting(), this.getAxis().getScalingOptions(), this.context.getSettings().getDefaultTextStyle().getFontName(), this.context.getSettings().getDefaultTextStyle().getFontSize(), this.context.getSettings().getTheme(), this.computeLabelBase()), this.context, false);
    }

    private float computeLabelBase()
    {
        // Stacked single-point charts derive the value from the side margins; other charts use the
        // context extent.
        if (this.isStacked() && isSingleSeries())
        {
            if (isLeftToRight())
                return Float.intBitsToFloat((int) context.getPosition()) - bounds.getRight() + this.rightMargin;
            else
                return bounds.getLeft() + this.leftMargin;
        }
        else
            return context.getExtent();
    }

    @Override
    public final int getOrientation()
    {
        return this.getAxis().getScaling().getOrientation();
    }

    @Override
    public final float getMinValue()
    {
        // Reports the horizontal depth step.
        return stepX;
    }

    @Override
    public final float getMaxValue()
    {
        // Reports the vertical depth step.
        return stepY;
    }
    
    private ChartAxis getAxis()
    {
        // Casts the plot data, so it throws ClassCastException if plotData is not a
        // SeriesAxisPlotData.
        return ((SeriesAxisPlotData) this.plotData).getSecondaryAxis();
    }

    private Matrix getTransform()
    {
        if (this.cachedTransform == null)
        {
            this.cachedTransform = new Matrix();
            this.cachedTransform.translate(stepX * this.getIndex(), -stepY * this.getIndex());
        }
        return this.cachedTransform;
    }

    protected int getIndex()
    {
        // With no secondary axis the depth is treated as a single step.
        return this.getAxis() == null ? 1 : this.plotData.getSeries().size();
    }

    protected boolean isReversed()
    {
        return false;
    }

    protected int getRotation()
    {
        return this.getFont().getRotation();
    }

    private float getMaxStep()
    {
        // Height limit for one depth step, used by applyScale.
        return getScaleY() * 3.0f / 4.0f / (float)this.getIndex();
    }

    private float getMinX()
    {
        // Depth reaches left only for negative stepX, so left needs the full depth then and just
        // the hit tolerance otherwise.
        if (stepX > 0)
            return getHitTolerance();
        else return Math.abs(stepX * getIndex());
    }

    private float getMaxX()
    {
        if (stepX < 0)
            return getHitTolerance();
        else return Math.abs(stepX * getIndex());
    }

    private float getMinY() throws Exception
    {
        // Top needs full depth only when stepY is positive; otherwise half the extent is the
        // minimum.
        if (stepY < 0)
            return this.getHalfExtent();
        else return Math.abs(stepY * getIndex());
    }

    private float getMaxY() throws Exception
    {
        if (stepY > 0)
            return this.getHalfExtent();
        else return Math.abs(stepY * getIndex());
    }

    private ChartFormat getAxisOrDefault()
    {
        // A missing primary line format falls back to a new ChartFormat.
        return this.chartModel.getPrimaryLine() == null ? new ChartFormat() : this.chartModel.getPrimaryLine();
    }

    private boolean isLeftToRight()
    {
        return this.getFont().getRotationY() < 180 ? true : false;
    }

    private boolean isSeriesAxisVisible()
    {
        // Visible only for non-negative rotation and an axis that is present, not deleted and not
        // hidden.
        return this.getRotation() >= 0 && (this.getAxis() != null && !this.getAxis().isDeleted() && !this.getAxis().getHidden()) ? true : false;
    }

    private int getTickInterval() throws Exception
    {
        // Spacing of the labels follows the vertical step size and the axis text format.
        return ChartRenderUtil.computeLabelInterval(Math.abs(this.stepY), this.getAxis().getTextFormatting(), this.context);
    }

    private float getSeriesMax() throws Exception
    {
        if (!this.seriesMaxCached)
        {
            // Computed once on first use; later changes to the series are not seen.
            this.seriesMax = this.getMaxLabelHeight();
            this.seriesMaxCached = true;
        }
        return seriesMax;
    }

    private float getScale()
    {
        if (!this.scaleCached)
        {
            // Defaults to 1, meaning the steps were not shrunk.
            this.scale = 1f;
            this.scaleCached = true;
        }
        return scale;
    }

    private void setScale(float value)
    {
        this.scale = value;
        this.scaleCached= true;
    }

    private boolean isSingleSeries()
    {
        // True when the largest point count among the series is 1.
        return this.plotData.getMaxPointCount() == 1 ? true : false;
    }
}
