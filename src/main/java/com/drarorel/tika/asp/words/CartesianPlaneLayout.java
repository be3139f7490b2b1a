/*
 * Lays out and draws a two-axis chart plane. It maps value pairs to packed plot positions, sizes
 * the margins around the plot from axis label measurements and an optional data table block, and
 * appends gridlines, axis lines, tick marks and labels to numbered canvas slots of the build
 * context. computeAxes runs the margin steps in a fixed order, and each step reads the offsets
 * written by the earlier ones. mapPoint is the single value-to-position conversion that every
 * drawing method goes through. The state that the methods share is the four margin offsets,
 * tickSpacing, the data table layout and two lazily filled packed measurement caches.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Plane whose chart group must also be a ChartAxisPair: that pair's primary axis and value axis
 * become the base class's primaryAxis and secondaryAxis.
 */
class CartesianPlaneLayout extends AbstractChartPlane
{
    /**
     * The casts throw ClassCastException when series is not a ChartAxisPair. keepCache records
     * whether property 8 was already present on the primary axis's active text format, so
     * releaseCache later leaves an existing property in place and removes only one added during
     * layout.
     */
    CartesianPlaneLayout(DmlChart chart, ChartGroupBase series, ChartBuildContext context, RectF layout, boolean isRotated)
    {
        super(((ChartAxisPair)series).getPrimaryAxis(), ((ChartAxisPair)series).getValueAxis(), context, layout, isRotated);

        this.chart = chart;
        this.renderContext = series;

        this.keepCache = primaryAxis.getTextProperties().getActiveFormat().hasProperty(8);
        // Created once here; every label measurement and placement below goes through this object,
        // which holds the layout rectangle and the rotation flag.
        this.labelPlacer = new AxisLabelLayout(this.context, isRotated, this.primaryAxis, series, layout);
    }

    @Override
    public void reset() throws Exception {
        // Re-runs the base class's post-axis step.
        onAxesComputed();
    }

    @Override
    public final long getRangeLimit() throws Exception {
        double x = primaryAxis.getFormatting().getCrossing();
        double y = secondaryAxis.getFormatting().getCrossing();
        return mapPoint(x, y, false);
    }

    @Override
    public final long computeOffsetRounded(double x, double y, boolean snap) throws Exception {

        double a = axesSwapped ? x : y;
        double b = axesSwapped ? y : x;

        // NaN marks a missing coordinate. The axis crossing is put in its place, so the point
        // lands on the crossing line for that axis.
        if (Double.isNaN(a)) {
            a = primaryAxis.getFormatting().getCrossing();
        }
        if (Double.isNaN(b)) {
            b = secondaryAxis.getFormatting().getCrossing();
        }

        long position = mapPoint(a, b, snap);
        // the low 32 bits of a packed point hold the x coordinate as float bits
        return FixedPoint.pack(Float.intBitsToFloat((int) position) + getPrimaryHalfStep(), FixedPoint.getY(position) - getSecondaryHalfStep());
    }

    @Override
    public final void setBounds(float x, float y, float width, float height) throws Exception {

        // Label spacing and margins are recomputed only when every one of these holds: the group
        // is not 3D, the plane is not clipped to the plot, no chart group is a non-empty pie, and
        // the container has more than one chart group.
        super.setBounds(x, y, width, height);

        if(!(renderContext.is3DType() || this.isClipToPlot() || hasNonEmptySeries() || (this.chart.getContainer().getChartGroups().size() <= 1)))
        {
            this.layoutLabels2();
        }
    }

    /**
     * Non-snapping entry point to mapPoint for subclasses and the base class.
     */
    protected final long mapValueToPosition(double x, double y) throws Exception {
        return mapPoint(x, y, false);
    }

    /**
     * Converts a primary value x and a secondary value y into a packed position. Each value is
     * first taken as an offset from its axis minimum and scaled to the plot size. It is then
     * mirrored within the plot when needed, and finally moved by the left or top margin. When snap
     * is set on a category axis, x is first replaced by the nearest category value.
     */
    private long mapPoint(double x, double y, boolean snap) throws Exception {
        if (snap && primaryAxis.isCategoryAxis()) {
            x = primaryAxis.getFormatting().nearestValue(x);
        }

        // Date axes go through mapTimeOffset, which can step by calendar month or year. All other
        // axes use a linear offset from the minimum.
        float horizontalPos = primaryAxis.isDateAxisChain() ? mapTimeOffset(x) : horizontalOffset(x - primaryAxis.getFormatting().getMin());

        // The mirroring happens inside the plot width, before leftOffset is added, so the margins
        // themselves are never mirrored.
        if (primaryAxis.getReverseOrder()) {
            horizontalPos = getOffsetX() - horizontalPos;
        }

        horizontalPos += leftOffset;

        float verticalPos = verticalOffset(y - secondaryAxis.getFormatting().getMin());

        // The test is inverted compared with the horizontal case. Larger values are measured up
        // from the bottom edge getOffsetY(), and only a reversed secondary axis keeps the raw
        // top-down offset.
        if (!secondaryAxis.getReverseOrder()) {
            verticalPos = getOffsetY() - verticalPos;
        }

        verticalPos += topOffset;

        return FixedPoint.pack(horizontalPos, verticalPos);
    }

    /**
     * Base time units 0 and 1 fall back to the linear mapping. For other units, the position
     * counts whole periods (years for unit 3, months otherwise) from the minimum's period, plus
     * how far x lies through its own period, minus how far the minimum lies through its period.
     * Example: 4 major points over a width of 300 give a step of 100. If the minimum and x both
     * sit on day 15 of two 31-day months, two months apart, both fractions are 14/30, and the
     * result is (2 + 14/30 − 14/30) × 100 = 200.
     */
    private float mapTimeOffset(double x) throws Exception
    {
        if(!(primaryAxis.getFormatting().getBaseTimeUnit() == 1 || primaryAxis.getFormatting().getBaseTimeUnit() == 0))
        {
            // One step per gap between major points, so n points span n − 1 steps.
            float monthStepSize = getOffsetX() / (primaryAxis.getFormatting().getPoints().length - 1);

            DateValue minDate = DateValue.fromOADate(primaryAxis.getFormatting().getMin()).getDate();
            DateValue date = DateValue.fromOADate(x).getDate();
            float dateDelta;

            if(primaryAxis.getFormatting().getBaseTimeUnit() == 3)
            {
                dateDelta = (float)(date.getYear() - minDate.getYear());
            }
            else
            {
                dateDelta = ((date.getYear() - minDate.getYear()) * 12) + (date.getMonth() - minDate.getMonth());
            }

            float minMonthFraction = monthFraction(primaryAxis.getFormatting().getMin());
            return (dateDelta + this.monthFraction(x) - minMonthFraction) * monthStepSize;
        }
        else
        {
            return horizontalOffset(x - primaryAxis.getFormatting().getMin());
        }
    }

    /**
     * Fraction of its year (unit 3) or month that x has passed, measured from the first day to the
     * last day of that period. A value on the last day gives 1, and a zero-length span gives 0.
     * Any time-of-day part of x is kept in the numerator.
     */
    private float monthFraction(double x)
    {
        DateValue date = DateValue.fromOADate(x).getDate();
        DateValue start;
        DateValue end;
        if(primaryAxis.getFormatting().getBaseTimeUnit() == 3)
        {
            start = new DateValue(date.getYear(), 1, 1);
            end = start.addYears(1).addDays(-1d);
        }
        else
        {
            start = new DateValue(date.getYear(), date.getMonth(), 1);
            end = start.addMonths(1).addDays(-1d);
        }
        float startDate = (float)start.toOADate();
        float endDate = (float)end.toOADate();

        return (float)(DoubleUtil.isZero(endDate - startDate) ? 0d : (x - startDate) / (endDate - startDate));
    }

    /**
     * Scales by plot width per unit of primary range. A zero range makes this step infinite or NaN
     * in double arithmetic.
     */
    private float horizontalOffset(double offset) throws Exception
    {
       return this.scaleValue(offset, this.getPrimaryStepDouble(), primaryAxis);
    }

    /**
     * Scales by plot height per unit of secondary range.
     */
    private float verticalOffset(double offset) throws Exception
    {
        return this.scaleValue(offset, this.getSecondaryRange(), secondaryAxis);
    }

    @Override
    protected final void drawSeries() throws Exception {

        double start = primaryAxis.getFormatting().getCrossing();
        double y = secondaryAxis.getFormatting().getMin();
        long p0 = mapPoint(start, y, false);

        double end = primaryAxis.getFormatting().getCrossing();
        y = secondaryAxis.getFormatting().getMax();
        long p1 = mapPoint(end, y, false);

        if(primaryAxis.getMinorGridlines() != null)
        {
            drawTickLines(p0, p1, false, false);
        }

        if(primaryAxis.getMajorGridlines() != null) {
            drawTickLines(p0, p1, false, true);
        }
    }

    @Override
    protected final void drawOverlay() throws Exception {

        double x = primaryAxis.getFormatting().getMin();
        double start = secondaryAxis.getFormatting().getCrossing();
        long p0 = mapPoint(x, start, false);

        x = primaryAxis.getFormatting().getMax();
        double end = secondaryAxis.getFormatting().getCrossing();
        long p1 = mapPoint(x, end, false);

        if(secondaryAxis.getMinorGridlines() != null) {
            drawTickLines(p0, p1, true, false);
        }

        if(secondaryAxis.getMajorGridlines() != null) {
            drawTickLines(p0, p1, true, true);
        }
    }

    /**
     * Draws one line per visible tick that is not skipped by the axis's tick mark spacing,
     * counting from index 0. Each tick value is mapped on its own axis with the other axis at its
     * crossing, and the line reuses that coordinate. For example, a spacing of 2 draws indices 0,
     * 2, 4 and so on.
     */
    private void drawTickLines(long pt0, long pt1, boolean swap, boolean major) throws Exception
    {
        ChartAxis axis = swap ? secondaryAxis : primaryAxis;
        ChartValuePoint[] ticks = major ? axis.getFormatting().getPoints() : axis.getFormatting().getMinorPoints();

        ChartShapeProperties properties = major ? axis.getMajorGridlines().getBorders() : axis.getMinorGridlines().getBorders();

        for(int i = 0; i < ticks.length; ++i)
        {
            ChartValuePoint tick = ticks[i];
            if(!tick.isVisible()) continue;

            if(isTickSkipped(i, 0, axis.getTickMarkSpacing())) continue;

            double startX = swap ? primaryAxis.getFormatting().getCrossing() : tick.getValue();
            double startY = swap ? tick.getValue() : secondaryAxis.getFormatting().getCrossing();

            long start = mapPoint(startX, startY, false);

            // With swap set, the line keeps the tick's vertical position and spans from pt0's x to
            // pt1's x. Without swap, it keeps the tick's x and spans from pt0's y to pt1's y.
            long startPoint = swap ? FixedPoint.pack(Float.intBitsToFloat((int)pt0), FixedPoint.getY(start)) : FixedPoint.pack(Float.intBitsToFloat((int)start), FixedPoint.getY(pt0));
            long endPoint = swap ? FixedPoint.pack(Float.intBitsToFloat((int)pt1), FixedPoint.getY(start)) : FixedPoint.pack(Float.intBitsToFloat((int)start), FixedPoint.getY(pt1));

            this.drawLine(startPoint, endPoint, properties, major, axis.isSideAligned());
        }
    }

    /**
     * Hook that subclasses can override. This version forwards to renderRange.
     */
    protected void drawLine(long pt0, long pt1, ChartShapeProperties properties, boolean major, boolean sideAligned) throws Exception {
        renderRange(pt0, pt1, properties, major);
    }

    @Override
    protected DrawCanvas createPrimaryScale() throws Exception {

        double start = primaryAxis.getFormatting().getMin();
        double y = secondaryAxis.getFormatting().getCrossing();
        long p0 = mapPoint(start, y, false);

        start = primaryAxis.getFormatting().getMax();
        y = secondaryAxis.getFormatting().getCrossing();
        long p1 = mapPoint(start, y, false);

        DrawCanvas host = new DrawCanvas();
        this.context.getSlot(11).append(host);

        ChartShapeProperties stroke = renderContext.is3DType() ? new ChartShapeProperties() : primaryAxis.getLabelFormat();
        renderShape(p0, p1, primaryAxis.getTextMetrics(), host, stroke);

        // A tick mark setting of 3 adds no marks of that kind.
        if(primaryAxis.getMajorTickMark() != 3) addTickMarks(true, host, false);
        if(primaryAxis.getMinorTickMark() != 3) addTickMarks(false, host, false);

        // Precedence groups this as (titleLayout present and axesSwapped) or axis deleted. Either
        // case skips label layout and the cache release.
        if(!(this.titleLayout != null && axesSwapped || primaryAxis.isDeleted()))
        {
            layoutTickLabels(false);
            this.releaseCache();
        }

        return host;
    }

    @Override
    protected DrawCanvas createSecondaryScale() throws Exception {

        double start = primaryAxis.getFormatting().getCrossing();
        double y = secondaryAxis.getFormatting().getMin();
        long p0 = mapPoint(start, y, false);

        start = primaryAxis.getFormatting().getCrossing();
        y = secondaryAxis.getFormatting().getMax();
        long p1 = mapPoint(start, y, false);

        DrawCanvas host = new DrawCanvas();
        this.context.getSlot(9).append(host);

        ChartShapeProperties stroke = renderContext.is3DType() ? new ChartShapeProperties() : secondaryAxis.getLabelFormat();
        renderShape(p0, p1, secondaryAxis.getTextMetrics(), host, stroke);

        if(secondaryAxis.getMajorTickMark() != 3) addTickMarks(true, host, true);
        if(secondaryAxis.getMinorTickMark() != 3) addTickMarks(false, host, true);

        layoutTickLabels(true);
        return host;
    }

    /**
     * Lays out labels for the secondary axis when on is set, otherwise for the primary axis. The
     * secondary axis thins labels with getLabelSkip and the primary axis with
     * getTickLabelInterval. When the first point's flags are 0, the skip pattern is counted from
     * index 1 instead of 0.
     */
    private void layoutTickLabels(boolean on) throws Exception {

        ChartAxis axis = this.selectAxis(on);

        boolean igmin = (axis.getFormatting().getPoints()[0].getFlags() == 0);
        int interval = on ? getLabelSkip() : getTickLabelInterval();

        for(int i = 0, labelIndex = 0; i < axis.getFormatting().getPoints().length; ++i) {
            ChartValuePoint tick = axis.getFormatting().getPoints()[i];

            // Primary date axes count only ticks with text, so gaps from empty labels do not shift
            // the thinning pattern. Other axes use the raw point index.
            int current = axis.isDateAxisChain() && !on ? labelIndex : i;

            if(!StringUtil2.isNotEmpty(tick.getText())) continue;

            boolean skipped = this.isTickSkipped(current, igmin ? 1 : 0, interval);
            // On a stacked container, secondary labels are drawn even when thinning would skip
            // them.
            if(!skipped || (on && chart.getContainer().isStacked())) {
                renderPoint(tick, on);
            }

            ++ labelIndex;
        }
    }

    /**
     * Adds major or minor tick marks for the axis chosen by on. When the axis has exactly two
     * major points, invisible ticks still get marks. Date axes thin by the label interval over a
     * running count; other axes thin by tick mark spacing over each tick's own index.
     */
    private void addTickMarks(boolean major, DrawCanvas host, boolean on) throws Exception {
        ChartAxis axis = this.selectAxis(on);

        int tickform = major ? axis.getMajorTickMark() : axis.getMinorTickMark();
        ChartValuePoint[] ticks = major ? axis.getFormatting().getPoints() : axis.getFormatting().getMinorPoints();

        boolean dbexc = (axis.getFormatting().getPoints().length == 2);
        boolean isMinFirst = (axis.getFormatting().getPoints()[0].getFlags() == 0);

        int labelIndex = 0;
        for(final ChartValuePoint tick : ticks) {
            int interval = axis.isDateAxisChain() ? getTickLabelInterval() : axis.getTickMarkSpacing();
            int t3 = axis.isDateAxisChain() ? labelIndex : tick.getIndex();

            // labelIndex advances only for ticks that pass this visibility test.
            if(!(tick.isVisible() || dbexc)) continue;

            if(!this.isTickSkipped(t3, isMinFirst ? 1 : 0, interval)) {
                addTickMark(tick, tickform, on, host);
            }

            ++labelIndex;
        }
    }

    /**
     * Maps the tick on its axis with the other axis at its crossing. x0 and y0 start as the
     * point's x, and x1 and y1 as its y. The axis spacing step is then added with a sign chosen by
     * form: form 2 negates deltaFwd, form 1 negates deltaScd, and only form 0 gives a nonzero
     * deltaScd2. Crossing positions 1 and 2 shift x0 and y0, and all others shift x1 and y1. The
     * pairs (x0, x1) and (y0, y1) are packed as the two ends.
     */
    private void addTickMark(ChartValuePoint tick, int form, boolean on, DrawCanvas host) throws Exception {

        double tickStartX = on ? primaryAxis.getFormatting().getCrossing() : tick.getValue();
        double tickStartY = on ? tick.getValue() : secondaryAxis.getFormatting().getCrossing();

        ChartAxis axis = selectAxis(on);

        long pos = mapPoint(tickStartX, tickStartY, false);

        float x1 = FixedPoint.getY(pos);
        float y1 = FixedPoint.getY(pos);
        float x0 = Float.intBitsToFloat((int)pos);
        float y0 = Float.intBitsToFloat((int)pos);

        float deltaFwd = (form == 2) ? -axis.getSpacingStep() : axis.getSpacingStep();
        float deltaScd = (form == 1) ? -axis.getSpacingStep() : axis.getSpacingStep();
        float deltaScd2 = (form == 0) ? -axis.getSpacingStep() : 0f;

        switch (axis.getCrossingPosition()) {
            case 1:
                x0 += deltaFwd;
                y0 += deltaScd2;
                break;
            case 2:
                x0 += deltaScd;
                y0 += deltaScd2;
                break;
            case 3:
                x1 += deltaFwd;
                y1 += deltaScd2;
                break;
            default:
                x1 += deltaScd;
                y1 += deltaScd2;
                break;
        }

        renderShape(
                FixedPoint.pack(x0, x1),
                FixedPoint.pack(y0, y1), axis.getTextMetrics(), host, axis.getLabelFormat());
    }

     /**
      * A skip of 0 keeps every tick. Java's remainder takes the sign of the dividend, so indices
      * below start give a negative or zero remainder and are kept. Example: with start 1 and skip
      * 3, indices 0, 1, 4 and 7 are kept, while 2, 3, 5 and 6 are skipped.
      */
     private static boolean isTickSkipped(int c, int start, int skip) {
        return skip != 0 && ((c - start) % (skip) > 0);
    }

    @Override
    protected final void drawPoint(ChartValuePoint value, boolean swap) throws Exception {

        double startX = swap ? primaryAxis.getFormatting().getTickLabelValue() : value.getValue();
        double startY = swap ? value.getValue() : secondaryAxis.getFormatting().getTickLabelValue();
        ChartAxis axis = selectAxis(swap);

        long p0 = mapPoint(startX, startY, false);

        int type = swap ? 22 : labelType;
        float extent = swap ? Math.max(getSecondaryTickSpacing(), AxisFormats.textHeight(axis.getTextProperties(), this.context)) : 0.0f;

        float halfSize = swap ? getAvailableLengthLabel() : tickSpacing;

        boolean either = labelPlacer.needsLabelThinning() && !swap;
        TextShapeBuilder label = labelPlacer.layoutLabel(value, halfSize, either, extent, getOffsetX(), type, axis);
        long ls = swap ? positionLabelX(label, p0) : positionLabelY(label, p0);

        DrawCanvas host = swap ? this.context.getSlot(22) : this.context.getSlot(23);
        // The label's own transform is moved to the computed top-left corner, so the layout is
        // appended without a wrapper canvas.
        label.getLayout().getTransform().translate(Float.intBitsToFloat((int)ls), FixedPoint.getY(ls));
        host.append(label.getLayout());
    }

    @Override
    protected void layoutLabels() throws Exception {
        // titleLayout exists only when the container has a data table, so this appends the data
        // table block to slot 12 only in that case.
        if(this.titleLayout == null) return;

        this.context.getSlot(12).append(buildTitleShape());
    }

    /**
     * Builds the data table shapes between the side margins (the side margins only when swapped)
     * and sets a new transform, so any earlier translation is replaced rather than added to. ys is
     * passed as the horizontal and xs as the vertical translation. The block sits above the bottom
     * margin when clipContent is set, and otherwise at its own size above the bottom edge.
     */
    protected final DrawCanvas buildTitleShape()  throws Exception {
        float headroom = axesSwapped ? leftOffset : 0f;
        float footroom = (axesSwapped ? rightOffset : 0f);
        DrawCanvas host = titleLayout.computeShapes(headroom, footroom);

        float xs = clipContent ? bounds.getHeight() - bottomOffset : bounds.getHeight() - titleLayout.getSize();
        float ys = (leftOffset - titleLayout.getOffset());
        // Without clipContent or axesSwapped, the block starts at the left edge.
        if(!(clipContent || axesSwapped)) ys = 0f;

        host.setTransform(new Transform());
        host.getTransform().translate(ys, xs);
        return host;
    }

    /**
     * Positions a secondary-axis label: it is centred vertically on the tick after moving up by
     * the secondary half step. Outside labels sit left of the tick by their width plus the label
     * offset, and inside labels sit right by the offset. Example: a tick at (100, 200), a 40 × 10
     * label, offset 5, outside, no half step gives (55, 195).
     */
    private long positionLabelX(TextShapeBuilder shape, long tickPosition) throws Exception {

        float labelX = Float.intBitsToFloat((int) tickPosition);
        float labelY = FixedPoint.getY(tickPosition);

        labelY += (-getSecondaryHalfStep() - (shape.getBounds().getHeight() / 2f));
        labelX += secondaryAxis.shouldRenderLabelsOutside()
                ? -(shape.getBounds().getWidth() + secondaryAxis.getLabelOffsetPoints())
                : secondaryAxis.getLabelOffsetPoints();

        return FixedPoint.pack(labelX, labelY);
    }

    /**
     * Positions a primary-axis label. Outside labels go below the tick by the descent extent plus
     * the offset; inside labels go above by their height plus the offset. Horizontally, rotations
     * strictly between 0 and 90 or between 0 and −90 align one edge to the tick, with a
     * half-font-size sine correction. Any other rotation centres the label on the tick plus the
     * half step.
     */
    private long positionLabelY(TextShapeBuilder shape, long tickPosition) throws Exception {

        float labelX = Float.intBitsToFloat((int) tickPosition);
        float labelY = FixedPoint.getY(tickPosition);
        float direction = getLabelExtent(false);

        labelY += primaryAxis.shouldRenderLabelsOutside()
                ? (direction + primaryAxis.getLabelOffsetPoints())
                : -(shape.getBounds().getHeight() + primaryAxis.getLabelOffsetPoints());

        double rotation = primaryAxis.getBaseUnitMinutes();

        double angle = primaryAxis.getTextProperties().getActiveFormat().getPreferredWidth().getRadians();
        float off = (float)((primaryAxis.getFontMetrics().getSize() / 2f) * Math.sin(angle));

        if ((rotation > 0) && (rotation < 90)) {
            labelX += primaryAxis.shouldRenderLabelsOutside()
                    ? (getPrimaryHalfStep() + off)
                    : (getPrimaryHalfStep() - shape.getBounds().getWidth() + off);
        } else if((rotation < 0) && (rotation > -90)) {
            labelX += primaryAxis.shouldRenderLabelsOutside()
                    ? (getPrimaryHalfStep() - shape.getBounds().getWidth() - off)
                    : (getPrimaryHalfStep() + off);
        } else {
            labelX += (getPrimaryHalfStep() - (shape.getBounds().getWidth() / 2f));
        }

        return FixedPoint.pack(labelX, labelY);
    }

    @Override
    public final float measureText(int c0, int c1, int intervalSize) throws Exception {

        float size = axesSwapped ? getPrimaryTickSpacing() : getSecondaryTickSpacing();
        return size / (c0 + (c1 / 100f) - (intervalSize / 100f) * (c0 - 1));
    }

    @Override
    protected final void computeAxes() throws Exception
    {
        // The order matters. Horizontal margins come from the secondary labels. The vertical
        // margins and tickSpacing come from the primary labels. The base class then adjusts the
        // plot, the crossing position rescales margins, the data table takes its room, and the
        // final clamps enforce the minimums.
        layoutPrimaryMargins();
        layoutSecondaryMargins();
        adjustBoundsForPlot();

        layoutAxisMargins();
        layoutTitleBlock();
        updateMargins();
    }

    /**
     * When an axis's tick labels use the low position, the margin on the side they occupy is
     * rescaled by adjustMargin. That rescaling uses the fraction of the other axis's range that
     * lies between its crossing and the near end.
     */
    private void layoutAxisMargins() throws Exception
    {
        if(primaryAxis.isTickLabelPositionLow())
        {
            if(primaryAxis.shouldRenderLabelsOutside())
            {
                bottomOffset = adjustMargin(bottomOffset, bounds.getHeight(), this.getSecondaryExtentDouble(), secondaryAxis.getFormatting().getRange(), this.getHalfAxisSize());
            }
            else
            {
                topOffset = adjustMargin(topOffset, bounds.getHeight(), this.getSecondaryRemainingRange(), secondaryAxis.getFormatting().getRange(), this.getHalfAxisSize());
            }
        }

        if(secondaryAxis.isTickLabelPositionLow())
        {
            if(secondaryAxis.shouldRenderLabelsOutside())
            {
                leftOffset = adjustMargin(leftOffset, bounds.getWidth(), getLeft(), primaryAxis.getFormatting().getRange(), this.getLabelMargin(true));
            }
            else
            {
                rightOffset = adjustMargin(rightOffset, bounds.getWidth(), getRight(), primaryAxis.getFormatting().getRange(), this.getLabelMargin(false));
            }
        }
    }

    private void updateMargins() throws Exception
    {
        clampHorizontalMargins();
        clampVerticalMargins();
    }

    private void clampHorizontalMargins()
    {
        leftOffset = Math.max(leftOffset, this.getThreshold());
        rightOffset = Math.max(rightOffset, this.getThreshold());
    }

    private void clampVerticalMargins() throws Exception
    {
        topOffset = Math.max(topOffset, this.getHalfAxisSize());
        bottomOffset = Math.max(bottomOffset, this.getHalfAxisSize());
    }

    /**
     * b0 is the margin's share of the dimension, and adj is the share of the range before the
     * crossing. If the margin fits within that share, the threshold is returned; otherwise the
     * margin is scaled by 1 − adj. Example: a margin of 60 on a dimension of 300 gives 0.2. With
     * adj 0.25 the threshold is returned; with adj 0.1 the result is 0.9 × 60 = 54.
     */
    private static float adjustMargin(float margin, float dimension, double secondaryStart, double secondaryEnd, float threshold)
    {
        float b0 = (margin / dimension);
        double adj = secondaryStart / secondaryEnd;

        if(b0 <= adj)
        {
            return threshold;
        }
        else
        {
            return (1f - (float)adj) * margin;
        }
    }

    /**
     * When the secondary axis is shown, its measured label width (the x of the packed cache) plus
     * the label offset becomes the left margin for outside labels or the right margin for inside
     * ones. The opposite side gets the threshold.
     */
    protected void layoutPrimaryMargins() throws Exception {

        if(!(secondaryAxis.getHidden() || secondaryAxis.isDeleted())) {

            long pt = getCachedPrimaryOrigin();

            float rightOrigin = Float.intBitsToFloat((int) pt) + secondaryAxis.getLabelOffsetPoints();
            leftOffset = secondaryAxis.shouldRenderLabelsOutside() ? rightOrigin : getThreshold();
            rightOffset = secondaryAxis.shouldRenderLabelsOutside() ? getThreshold() : rightOrigin;
        }

        clampHorizontalMargins();
    }

    protected void layoutSecondaryMargins() throws Exception
    {
        // Runs first so that tickSpacing and the side margins are set before the primary labels
        // are measured with that spacing.
        layoutLabels2();

        if(!(primaryAxis.getHidden() || primaryAxis.isDeleted()))
        {
            boolean small = labelPlacer.needsLabelThinning();
            // Writing labelSizeCache here means getCachedSecondaryOrigin returns this measurement
            // later instead of measuring again, unless the result is a packed zero.
            this.labelSizeCache = labelPlacer.measureAxisLabels(tickSpacing, small, primaryAxis, getOffsetX());

            float minus = FloatUtil.unpackY(this.labelSizeCache) + primaryAxis.getLabelOffsetPoints();
            topOffset = primaryAxis.shouldRenderLabelsOutside() ? getHalfAxisSize() : minus;
            bottomOffset = primaryAxis.shouldRenderLabelsOutside() ? minus + getAxisTitleHeight(FloatUtil.unpackY(this.labelSizeCache)) : getHalfAxisSize();

        }
    }

    /**
     * Extra bottom room for outside primary labels. It is zero for swapped 3D or radar groups;
     * otherwise it is the constant 17145 (only when the label dimension is nonzero) plus the
     * line-spacing gap from getLabelExtent(true).
     */
    private float getAxisTitleHeight(float halfLabelDim) throws Exception {

        if((renderContext.is3DType() && axesSwapped) || renderContext.isRadarType()) {
            return 0f;
        }

        float space = (DoubleUtil.isZero(halfLabelDim) ? 0f : 17145f);
        return space + getLabelExtent(true);
    }

    /**
     * Zero for labels at ±90 or with fixed font metrics. Otherwise at selects the line spacing
     * minus the ascent, and its absence selects the descent, which is itself zero when the label
     * placer reports an override.
     */
    private float getLabelExtent(boolean at) throws Exception {

        if(!(DoubleUtil.areEqual(Math.abs(primaryAxis.getBaseUnitMinutes()), 90.0) || primaryAxis.getFontMetrics().isFixed())) {
            return at ? (primaryAxis.getFontMetrics().getLineSpacingPoints() - primaryAxis.getFontMetrics().getAscentPoints()) : (labelPlacer.isTickLabelOverride() ? 0f : primaryAxis.getFontMetrics().getDescentPoints());
        }

        return 0f;
    }

    /**
     * Only with a data table. Swapped planes widen the left margin to fit the table, then give it
     * the whole bottom margin and reset the top to half the axis size. Unswapped planes add the
     * table size plus 1.75 label offsets below the existing bottom margin.
     */
    private void layoutTitleBlock() throws Exception {

        if(this.chart.getContainer().getDataTable() != null)
        {
            ChartAxis refAxis = axesSwapped ? primaryAxis : secondaryAxis;
            this.titleLayout = new AxisLayout(this.chart.getContainer(), refAxis, this.context, bounds, this.clipContent);
            if(axesSwapped) leftOffset = Math.max(leftOffset, (2.75f * this.context.getMetrics().defaultLineWidth) + titleLayout.getAvailableExtent());

            float headroom = (axesSwapped ? leftOffset : 0f);
            float footroom = (axesSwapped ? rightOffset : 0f);
            titleLayout.measure(headroom, footroom);
            if(axesSwapped) {
                topOffset = getHalfAxisSize();
                bottomOffset = titleLayout.getSize();
            }
            else
            {
                float g = primaryAxis.getLabelOffsetPoints() * 1.75f;
                bottomOffset += this.titleLayout.getSize() + g;
            }
        }
    }

    /**
     * Order: drop property 8 unless kept, derive a base spacing from the point count, let the
     * label placer adjust it, then widen the side margins to fit the end labels.
     */
    private void layoutLabels2() throws Exception {

        this.releaseCache();

        float baseSpace = this.computeTickSpacing();
        tickSpacing = labelPlacer.resolveLabelOffset(baseSpace, getOffsetX(), getOffsetY(), getTickLabelInterval());

        expandMarginsToLabels();
    }

    private void releaseCache() {
        if(!keepCache) primaryAxis.getTextProperties().getActiveFormat().remove(8);
    }

    /**
     * Skipped for 2D plot-clipped planes and when a data table exists. Each pass raises both
     * margins to their current minimums and recomputes those minimums. The margins only grow, and
     * the loop ends once neither one is below its minimum.
     */
    private void expandMarginsToLabels() throws Exception
    {
        if((this.isClipToPlot() && !renderContext.is3DType()) || (this.chart.getContainer().getDataTable() != null))
        {
            return;
        }

        while(true)
        {
            float minLeftMargin = this.getLabelMargin(true);
            float minRightMargin = this.getLabelMargin(false);

            if(this.leftOffset >= minLeftMargin && this.rightOffset >= minRightMargin)
            {
                return;
            }

            this.leftOffset = Math.max(this.leftOffset, minLeftMargin);
            this.rightOffset = Math.max(this.rightOffset, minRightMargin);
        }
    }

    private float getLabelMargin(boolean forward) throws Exception
    {
        return labelPlacer.computeLabelOffset(forward, tickSpacing, this.getPrimaryTickSpacing(), this.getOffsetX());
    }

    /**
     * dbx counts non-empty points when thinning and visible gaps otherwise. An interval above 1
     * divides dbx + 1 labels into groups, and crossing between categories uses dbx slots instead
     * of dbx + 1. Example: 7 visible points with no thinning give dbx = 6; an interval of 2 gives
     * ceil(7 / 2) = 4 slots, and a width of 400 gives a spacing of 100.
     */
    private float computeTickSpacing() throws Exception
    {
        int dbx = (labelPlacer.needsLabelThinning() ? primaryAxis.getFormatting().getNonZeroCount() : (primaryAxis.getFormatting().getVisibleCount() - 1));

        int ffo = getTickLabelInterval() > 1 ? (int)MathUtil.ceil((dbx + 1) / (double)getTickLabelInterval()) : (primaryAxis.isCrossingBetween() ? dbx : (dbx + 1));
        // Unclipped category axes divide the plot width; all other axes divide the whole bounds
        // width.
        float space = !(clipContent || !primaryAxis.isCategoryAxis()) ? getOffsetX() : bounds.getWidth();
        return space / ffo;
    }

    /**
     * Measures the primary labels for a given length, without thinning.
     */
    private long toLabelOffset(float halfLabelDim) throws Exception
    {
        return labelPlacer.measureAxisLabels(halfLabelDim, false, primaryAxis, this.getOffsetX());
    }

    /**
     * Measures the secondary labels within the available label length; its x component is read as
     * their width.
     */
    private long computeAxisOrigin() throws Exception
    {
        return labelPlacer.measureAxisLabels(this.getAvailableLengthLabel(), false, secondaryAxis, this.getOffsetX());
    }

    private ChartAxis selectAxis(boolean sv)
    {
        return sv ? secondaryAxis : primaryAxis;
    }

    /**
     * Returns a replacement plot rectangle that leaves room for the rotated end labels of the
     * primary axis, or RectF.EMPTY when there is a data table or the current root already fits. l0
     * is extra left room for rotated first labels. e1 is the minimum left room. m0 is the right
     * room, which counts only when the primary axis is shown or several groups put the secondary
     * axis at crossing position 2.
     */
    final RectF computeLayoutBounds() throws Exception {

        if(!hasTitleLayout()) return RectF.EMPTY;

        double dg = (primaryAxis.getTextProperties().getActiveFormat().getPreferredWidth().getDegrees());

        long tickX0 = labelPlacer.findEndLabelExtent(true, tickSpacing);
        long tickX1 = labelPlacer.findEndLabelExtent(false, tickSpacing);

        float l0 = 0f;
        if((dg > 0) && (dg < 90)) {
            l0 = Float.intBitsToFloat((int)tickX0) * 1.5f;
        } else if((dg < 0) && (dg > -90)) {
            l0 = Float.intBitsToFloat((int)tickX0) / 2f;
        }

        float e1 = computeMinWidth(Float.intBitsToFloat((int) tickX0), dg);
        boolean vli = (chart.getContainer().getChartGroups().size() > 1) && secondaryAxis.getCrossingPosition() == 2;

        float m0 = (vli || !(primaryAxis.getHidden() || primaryAxis.isDeleted())) ? computeMaxWidth(Float.intBitsToFloat((int)tickX1), e1, dg) : 0f;

        if(e1 < getRoot().getY() && ((getRoot().getX() + m0) < Float.intBitsToFloat((int)context.getSizeBits()))) {
            return RectF.EMPTY;
        }

        float ax = Math.min(Float.intBitsToFloat((int)context.getSizeBits()) - m0 - getRoot().getWidth(), getRoot().getY());
        float vFg = vli ? getRoot().getY() : ax;
        float l1 = Math.max(Math.max(vFg, l0), e1);
        // The width is cut so that left + width + right stays within the context size.
        float vFg0 = (l1 + getRoot().getWidth() + m0) > Float.intBitsToFloat((int)context.getSizeBits()) ? Float.intBitsToFloat((int)context.getSizeBits()) - m0 - l1 : getRoot().getWidth();

        return new RectF(l1, getRoot().getTop(), vFg0, getRoot().getHeight());
    }

    /**
     * The left room is the larger of two values. One is the secondary label room: the constant
     * 17145, plus its measured width and offset when it is side aligned at crossing position 1.
     * The other is the overhang of the first label: half its extent, or all of it when the
     * rotation is negative, reduced by half a primary step when crossing between and floored at 0.
     */
    private float computeMinWidth(float delta, double gn) throws Exception {

        boolean l1 = secondaryAxis.isSideAligned() && secondaryAxis.hasTickLabels() && secondaryAxis.getCrossingPosition() == 1;

        float l0 = !secondaryAxis.getHidden() ? (17145f + (l1 ? (Float.intBitsToFloat((int)getCachedPrimaryOrigin()) + secondaryAxis.getLabelOffsetPoints()) : 0f)) : 0f;
        float fg = primaryAxis.isCrossingBetween() ? Math.max(0f, (gn < 0d ? delta * 1f : delta * 0.5f) - getPrimaryTickSpacing() / 2f) : (gn < 0d ? delta * 1f : delta * 0.5f);
        return Math.max(l0, fg);
    }

    /**
     * The right room comes from the last label's extent. It is raised to at least the secondary
     * label room when that axis is shown with labels at crossing position 2.
     */
    private float computeMaxWidth(float q, float len, double gn) throws Exception
    {
        float fg = primaryAxis.isCrossingBetween() ? computeRotatedWidth(q, len, gn) : computeWidth(q, gn);
        if(!secondaryAxis.getHidden() && secondaryAxis.getCrossingPosition() == 2 && secondaryAxis.hasTickLabels()) {
            fg = Math.max(fg, 17145f + Float.intBitsToFloat((int)getCachedPrimaryOrigin()) + secondaryAxis.getLabelOffsetPoints());
        }

        return fg;
    }

    /**
     * Vertical labels need no room. When every point is visible, horizontal labels use a linear
     * estimate against the per-point width, negative rotations use a cosine-scaled line height,
     * and positive rotations stay at 0. When some points are hidden, computeWidth is used instead.
     */
    private float computeRotatedWidth(float q, float len, double gn) throws Exception
    {
        float fg = 0f;
        boolean d1 = DoubleUtil.areEqual(Math.abs(gn), 90d);
        if(!d1) {
            d1 = (primaryAxis.getFormatting().getVisibleCount() == primaryAxis.getFormatting().getPoints().length);
            if(d1) {
                fg = 0f;
                if(DoubleUtil.isZero(gn)) {
                    float ax = Math.max(getRoot().getY(), len);
                    float width = (ax + getRoot().getWidth()) > Float.intBitsToFloat((int)context.getSizeBits()) ? Float.intBitsToFloat((int)context.getSizeBits()) - ax : getRoot().getWidth();
                    fg = Math.max(0f, -0.4818f * ((width / primaryAxis.getFormatting().getVisibleCount()) - q) + 54700f);
                } else if(gn < 0) {
                    float lx = Float.intBitsToFloat((int)context.getSizeBits()) / primaryAxis.getFormatting().getVisibleCount();
                    float h = (float)Math.cos(DoubleUtil.normalizeRadians(Math.toRadians(gn)));
                    fg = Math.max(0f, 1.5f * (AxisFormats.lineHeight(primaryAxis.getTextProperties(), context) * h) - (lx * 0.5f) + 50800f);
                }
            } else {
                fg = computeWidth(q, gn);
            }
        } else {
            fg = 0f;
        }

        return fg;
    }

    /**
     * Fixed fractions of the label extent per rotation class. Example: q = 34 with horizontal
     * labels gives 20.
     */
    private static float computeWidth(float q, double gn)
    {
        float fg = 0f;
        if(DoubleUtil.isZero(gn)) {
            fg = q / 1.7f;
        } else if(DoubleUtil.areEqual(Math.abs(gn), 90.0d)) {
            fg = q * 1.4f;
        } else if(gn > 0d) {
            fg = q * 1.2f;
        } else if(gn < 0d) {
            fg = q / 1.5f;
        }

        return fg;
    }

    /**
     * True when any chart group is a non-empty pie group.
     */
    private boolean hasNonEmptySeries() {
        for(ChartGroupBase g : chart.getContainer().getChartGroups()) {
            if(!g.isEmpty() && g.isPieType()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when there is no data table, which is exactly when titleLayout is never built.
     */
    private boolean hasTitleLayout()
    {
        return this.chart.getContainer().getDataTable() == null;
    }

    /**
     * Always 22 in the code shown; read only by drawPoint.
     */
    private int labelType = 22;
    protected ChartGroupBase renderContext;

    private AxisLayout titleLayout;
    private boolean keepCache;
    protected DmlChart chart;

    /**
     * Per-label spacing along the primary axis, set by layoutLabels2 and read by label measurement
     * and placement.
     */
    private float tickSpacing;

    /**
     * Both caches are packed pairs, and a packed zero means not yet measured. A genuine zero
     * measurement is therefore measured again on each call.
     */
    private long originCache = 0;
    private long labelSizeCache = 0;

    private AxisLabelLayout labelPlacer;

    @Override
    public final int getColumnCount() {
        return 1;
    }

    @Override
    public final int getIndex() {
        // Reports the secondary axis's scaling orientation.
        return secondaryAxis.getScaling().getOrientation();
    }

    /**
     * This plane has no depth axis, so these depth accessors always throw.
     */
    @Override
    public int getRowCount() {
        throw new UnsupportedOperationException("Z axis is not available for 2D Cartesian plane.");
    }

    @Override
    public final ChartValuePoint[] getSections() throws Exception
    {
        return secondaryAxis.getFormatting().getPoints();
    }

    @Override
    public float getMinValue() {
        throw new UnsupportedOperationException("Z axis is not available for 2D Cartesian plane.");
    }

    @Override
    public float getMaxValue() {
        throw new UnsupportedOperationException("Z axis is not available for 2D Cartesian plane.");
    }

    /**
     * Half the context size, except for clipped planes with inside secondary labels: those get the
     * width left from the bounds' x to the context size.
     */
    private float getAvailableLengthLabel() {
        return clipContent ? (secondaryAxis.shouldRenderLabelsOutside() ? context.getHalfSize() : Float.intBitsToFloat((int) context.getSizeBits()) - bounds.getX()) : context.getHalfSize();
    }

    private double getSecondaryRange() throws Exception
    {
        return this.getOffsetY() / secondaryAxis.getFormatting().getRange();
    }

    private double getPrimaryStepDouble() throws Exception {
        return this.getOffsetX() / primaryAxis.getFormatting().getRange();
    }

    /**
     * Length of the secondary range before the crossing, measured from the minimum, or from the
     * maximum when the axis is reversed. Example: on a range of 0–100 with the crossing at 20,
     * this is 20 (80 when reversed), and the remaining range is 80 (20 when reversed).
     */
    private double getSecondaryExtentDouble() throws Exception {
        return Math.abs(secondaryAxis.getReverseOrder() ? (secondaryAxis.getFormatting().getMax() - secondaryAxis.getFormatting().getCrossing()) : (secondaryAxis.getFormatting().getCrossing() - secondaryAxis.getFormatting().getMin()));
    }

    private double getSecondaryRemainingRange() throws Exception {
        return secondaryAxis.getFormatting().getRange() - this.getSecondaryExtentDouble();
    }

    /**
     * getLeft and getRight split the primary range at the crossing in the same way, swapping the
     * sides when the axis is reversed.
     */
    private double getLeft() throws Exception {
        return Math.abs(primaryAxis.getReverseOrder() ? (primaryAxis.getFormatting().getMax() - primaryAxis.getFormatting().getCrossing()) : (primaryAxis.getFormatting().getCrossing() - primaryAxis.getFormatting().getMin()));
    }

    private double getRight() throws Exception {
        return Math.abs(primaryAxis.getReverseOrder() ? (primaryAxis.getFormatting().getCrossing() - primaryAxis.getFormatting().getMin()) : (primaryAxis.getFormatting().getMax() - primaryAxis.getFormatting().getCrossing()));
    }

    /**
     * One step per gap between points; the Auto variants count only non-empty points.
     */
    private float getSecondaryTickSpacing() throws Exception {
        return this.getOffsetY() / (secondaryAxis.getFormatting().getPoints().length - 1);
    }

    private float getSecondaryTickSpacingAuto() throws Exception {
        return this.getOffsetY() / (secondaryAxis.getFormatting().getNonZeroCount() - 1);
    }

    /**
     * Uses the full line spacing for unrotated labels whose measured height fits within one line,
     * and the ascent otherwise. It then converts the secondary spacing into a label interval.
     */
    private int getLabelSkip() throws Exception {
        float h = DoubleUtil.isZero(primaryAxis.getBaseUnitMinutes()) && FloatUtil.unpackY(labelSizeCache) <= primaryAxis.getFontMetrics().getLineSpacingPoints()
                ? primaryAxis.getFontMetrics().getLineSpacingPoints()
                : primaryAxis.getFontMetrics().getAscentPoints();
        return AxisFormats.lineCountFor(this.getSecondaryTickSpacingAuto(), h);
    }

    private float getPrimaryTickSpacing() throws Exception {
        return this.getOffsetX() / (primaryAxis.getFormatting().getPoints().length - 1);
    }

    private float getPrimaryTickSpacingAuto() throws Exception {
        return this.getOffsetX() / (primaryAxis.getFormatting().getNonZeroCount() - 1);
    }

    /**
     * An explicit label spacing wins. A fixed major unit gives 1. Otherwise the interval is
     * computed from how much room each label has.
     */
    private int getTickLabelInterval() throws Exception {
        return !primaryAxis.getTickLabelSpacingIsAuto() ? primaryAxis.getTickLabelSpacing() : (!primaryAxis.getMajorUnitIsAuto() ? 1 : this.computeAutoTickInterval());
    }

    private int computeAutoTickInterval() throws Exception
    {
        // Labels between categories start at 0; otherwise the primary label width measured by
        // getCachedSecondaryOrigin adds to the available length.
        float startTick = primaryAxis.isCrossingBetween() ? 0f : Float.intBitsToFloat((int)this.getCachedSecondaryOrigin());
        float available = ((isClipToPlot() ? getRoot().getWidth() : this.getOffsetX()) + startTick) / primaryAxis.getFormatting().getNonZeroCount();

        return labelPlacer.computeFit(available, this.getPrimaryTickSpacingAuto(), this.getCachedSecondaryOrigin());
    }

    /**
     * Half steps are nonzero only when that axis crosses between categories; they move points into
     * the middle of each category slot.
     */
    private float getPrimaryHalfStep() throws Exception {
        return primaryAxis.isCrossingBetween() ? (this.getPrimaryTickSpacing() / 2f) : 0f;
    }

    private float getSecondaryHalfStep() throws Exception {
        return secondaryAxis.isCrossingBetween() ? (this.getSecondaryTickSpacing() / 2f) : 0f;
    }

    /**
     * Lazily measures the secondary labels once; layoutPrimaryMargins and the width helpers all
     * read this value.
     */
    private long getCachedPrimaryOrigin() throws Exception {
        if(FloatUtil.isZeroPacked(originCache)) originCache = this.computeAxisOrigin();
        return originCache;
    }

    /**
     * Lazily measures the primary labels, unless layoutSecondaryMargins has already filled this
     * cache with its own measurement.
     */
    protected final long getCachedSecondaryOrigin() throws Exception {
        if(FloatUtil.isZeroPacked(labelSizeCache)) labelSizeCache = this.toLabelOffset(this.getAvailableLengthLabel());
        return labelSizeCache;
    }
}
