package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Draws an axis chart in perspective 3D: each series sits one depth step behind the previous one,
 * with the step taken from the rotation and elevation, and the margins grow to make room for the
 * full depth.
 */
class Perspective3DChartRenderer extends CartesianPlaneLayout {
    protected float depthOffsetX;
    protected float depthOffsetY;
    private boolean scaleFactorSet;
    private float scaleFactor;
    private float slotSize;
    private boolean maxLabelWidthCached;
    private float maxLabelWidth;
    /**
     * Built on first use from the depth offsets current at that moment and kept after that;
     * setDepth does not clear it.
     */
    private Transform offsetCache;

    Perspective3DChartRenderer(Chart2 chart, ChartGroupBase group, ChartBuildContext renderContext, RectF bounds, boolean rtlNonVertical) {
        super(chart, group, renderContext, bounds, rtlNonVertical);
        if (!this.getLayoutInfo().supportsPerspective()) {
            this.renderContext.getLayoutContext().getLogger().log(1, 2, "Perspective view of 3D charts is not supported.");
        }
    }

    @Override
    public final void reset() throws Exception {
        super.reset();
        this.adjustBoundsForPlot();
    }

    @Override
    public final long[] getSeriesValues(ChartSeries series) throws Exception {
        long[] values = new long[series.getPointCount()];

        for (int i = 0; i < series.getPointCount(); ++i) {
            DataPoint2 yPoint = series.getResolvedSource().getPoint(i);
            DataPoint2 xPoint = series.getCategorySource().getPoint(i);
            if (xPoint != null && !DataPoint2.isNaNPoint(yPoint)) {
                double yPointValue = yPoint.getValue();
                double xPointValue = xPoint.getValue();
                values[i] = this.computeOffsetRounded(yPointValue, xPointValue, true);
            }
        }

        return values;
    }

    @Override
    public final void applyLayout() throws Exception {
        long xmin = mapValueToPosition(primaryAxis.getAxisScale().getMin(), secondaryAxis.getAxisScale().getMin());
        long xmax = mapValueToPosition(primaryAxis.getAxisScale().getMax(), secondaryAxis.getAxisScale().getMin());
        long ymin = mapValueToPosition(primaryAxis.getAxisScale().getMin(), secondaryAxis.getAxisScale().getMax());
        long ymax = mapValueToPosition(primaryAxis.getAxisScale().getMax(), secondaryAxis.getAxisScale().getMax());
        // A back corner is its front corner moved by the full depth of all series.
        final long xminBack = getCachedOffset().transformPoint(xmin);
        final long xmaxBack = getCachedOffset().transformPoint(xmax);
        final long yminBack = getCachedOffset().transformPoint(ymin);
        final long ymaxBack = getCachedOffset().transformPoint(ymax);
        if (this.chart.getPlotArea() != null) {
            // The back wall uses the four back corners. The side wall and the floor get lower
            // brightness values (50, 75) than the back wall (100).
            this.drawWall(xminBack, xmaxBack, ymaxBack, yminBack, this.chart.getPlotArea().getOutline(),
                    this.chart.getPlotArea().getFill(), 100, false);
        }
        if (this.chart.getSideWall() != null) {
            this.drawWall(xmin, ymin, yminBack, xminBack, this.chart.getSideWall().getOutline(),
                    this.chart.getSideWall().getFill(), 50, true);
        }
        if (this.horizontal) {
            if (secondaryAxis.getReverseOrder()) {
                this.drawWall(ymin, ymax, ymaxBack, yminBack, this.getFloor().getOutline(), this.getFloor().getFill(), 75, true);
            } else {
                this.drawWall(xmin, xmax, xmaxBack, xminBack, this.getFloor().getOutline(), this.getFloor().getFill(), 75, true);
            }
        }
        // A horizontal chart whose crossing is at the secondary minimum gets only the edge floor
        // drawn above; every other case also gets a floor at the crossing.
        if (!this.horizontal || !DoubleUtil.areEqual(secondaryAxis.getAxisScale().getCrossesAt(), secondaryAxis.getAxisScale().getMin())) {
            this.drawFloorAtCrossing();
        }
    }

    @Override
    protected final void drawPlotArea() throws Exception {
        // With a single slot the base plot area is not drawn.
        if (!this.hasSingleSlot()) {
            super.drawPlotArea();
        }
    }

    private void drawFloorAtCrossing() throws Exception {
        long start = this.horizontal
                ? mapValueToPosition(primaryAxis.getAxisScale().getMin(), secondaryAxis.getAxisScale().getCrossesAt())
                : mapValueToPosition(primaryAxis.getAxisScale().getCrossesAt(), secondaryAxis.getAxisScale().getMin());
        long end = this.horizontal
                ? mapValueToPosition(primaryAxis.getAxisScale().getMax(), secondaryAxis.getAxisScale().getCrossesAt())
                : mapValueToPosition(primaryAxis.getAxisScale().getCrossesAt(), secondaryAxis.getAxisScale().getMax());
        long startBack = getCachedOffset().transformPoint(start);
        this.drawWall(start, end, getCachedOffset().transformPoint(end), startBack, this.getFloor().getOutline(), this.getFloor().getFill(), 75, true);
    }

    private void drawWall(long p1, long p2, long p3, long p4, ChartOutline outline, ChartFill fill, int brightness,
            boolean sideOrFloor) throws Exception {
        ShapeNode wall = this.createWallShape(p1, p2, p3, p4, outline, fill, sideOrFloor);
        wall.setFill(ChartColorUtil.adjustBrightness(wall.getFill(), brightness));
    }

    @Override
    protected final void drawTitle() throws Exception {
        if (this.chart.getTitle().getText() == null) {
            return;
        }
        this.renderContext.getLayer(10).add(super.createTitle());
    }

    @Override
    public final RectF getPlotBounds() {
        // Negative X depth extends the bounds to the left, and positive Y depth extends them
        // upward. Example: leftMargin 40, depthOffsetX -5 and 3 series give x 25 and 15 more
        // width.
        float x = depthOffsetX < 0.0F ? leftMargin + depthOffsetX * getDepthCount() : leftMargin;
        float y = depthOffsetY > 0.0F ? topMargin - depthOffsetY * getDepthCount() : topMargin;
        float width = getPlotWidth() + Math.abs(depthOffsetX) * getDepthCount();
        float height = getPlotHeight() + Math.abs(depthOffsetY) * getDepthCount();
        return new RectF(x, y, width, height);
    }

    @Override
    public final Transform getSeriesDepthOffset(int seriesIndex, int gapDepth) {
        // gapDepth is a percentage. Example: gapDepth 150, depthOffsetX 10 and seriesIndex 2 give
        // gapCount 1, halfGap 0.75 and dx 10/2*0.75+20 = 23.75.
        int gapCount = gapDepth / 100;
        float halfGap = gapDepth / 200.0F;
        float dx = depthOffsetX / (gapCount + 1) * halfGap + depthOffsetX * seriesIndex;
        float dy = depthOffsetY / (gapCount + 1) * halfGap + depthOffsetY * seriesIndex;
        Transform offset = new Transform();
        // Y is negated so that a positive depthOffsetY moves the shape up.
        offset.translate(dx, -dy);
        return offset;
    }

    @Override
    public final Transform getGapDepthOffset(int gapDepth) {
        // Example: gapDepth 250 gives gapCount 2, so dx is a third of depthOffsetX.
        int gapCount = gapDepth / 100;
        float dx = depthOffsetX / (gapCount + 1);
        float dy = depthOffsetY / (gapCount + 1);
        Transform offset = new Transform();
        offset.translate(dx, -dy);
        return offset;
    }

    @Override
    protected void adjustMargins() throws Exception {
        if (getDepthCount() > 1) {
            // Example: plot width 400 and scale factor 0.8 give a shift of 40 added to each side.
            float shift = (getPlotWidth() - getPlotWidth() * getScaleFactor()) / 2.0F;
            rightMargin += shift;
            leftMargin += shift;
        }
        adjustDepthMargins();
    }

    protected void adjustDepthMargins() throws Exception {
        // Order matters: the old depth and label allowance is taken off first, the offsets are
        // recomputed for the freed plot size, and then the new allowance is added. A +1 shift
        // cancels a -1 shift only when both see the same offsets and label width.
        if (secondaryAxis.getAxisScale().getTickCount() > 1 && getSeriesAxis() != null && getDepthCount() != 0) {
            shiftHorizontalMargins(-1.0F);
            shiftVerticalMargins(-1.0F);
            computeDepthOffsets();
            shiftHorizontalMargins(1.0F);
            shiftVerticalMargins(1.0F);
            if (hasSingleSlot()) {
                centerSingleSlot();
                return;
            }
            // Example: plot height 300, plotBounds height 400 and ratio 0.5 give 50 added to both
            // top and bottom.
            float ratio = getDepthCount() == 1 ? 0.33333334F : 0.5F;
            float shift = (getPlotHeight() - plotBounds.getHeight() * ratio) / 2.0F;
            topMargin += shift;
            bottomMargin += shift;
            ensureLabelMargin(PackedPoint.getY(getCategoryLabelSize()) + primaryAxis.getLabelOffset());
            // A negative bottom margin is folded into the top, and the offsets are recomputed
            // because the maximum depth depends on the plot height.
            if (bottomMargin <= 0.0F) {
                topMargin += bottomMargin;
                bottomMargin = 0.0F;
                computeDepthOffsets();
            }
        }
    }

    @Override
    protected final void recalculateDepth() throws Exception {
        super.recalculateDepth();
        computeDepthOffsets();
        // Only the horizontal allowance is reapplied here.
        shiftHorizontalMargins(1.0F);
    }

    @Override
    protected final void recalculateMargins() throws Exception {
        super.recalculateMargins();
        if (isManualLayout()) {
            topMargin = renderContext.getSettings().defaultMargin;
            bottomMargin = renderContext.getSettings().defaultMargin;
        }
        shiftHorizontalMargins(-1.0F);
        computeDepthOffsets();
        shiftHorizontalMargins(1.0F);
        shiftVerticalMargins(1.0F);
    }

    @Override
    protected final DrawCanvas createPrimaryAxisShapes() throws Exception {
        DrawCanvas shapes = super.createPrimaryAxisShapes();
        // Below zero elevation, a primary axis at position 0 is removed together with its labels
        // on layer 23.
        if (getElevation() < 0 && primaryAxis.getAxisPosition() == 0) {
            shapes.clear();
            renderContext.getLayer(23).clear();
        }
        // An untransformed copy of the axis line stays on layer 11, while the axis and its labels
        // are moved to the back plane.
        if (primaryAxis.getAxisPosition() == 3) {
            Drawable axisLine = shapes.getChild(0).deepClone();
            renderContext.getLayer(11).add(axisLine);
            DrawCanvas labels = renderContext.getLayer(23);
            applyDepthTransform(shapes);
            applyDepthTransform(labels);
        }
        return shapes;
    }

    private void applyDepthTransform(DrawCanvas group) {
        // The transform is reset first, so repeated calls do not stack the offset.
        group.setTransform(new Transform());
        group.getTransform().multiply(getCachedOffset());
    }

    @Override
    protected final DrawCanvas createSecondaryAxisShapes() throws Exception {
        DrawCanvas shapes = super.createSecondaryAxisShapes();
        // The axis is pushed back only for rotation 180 or more with position 1, or rotation below
        // 180 with position 2.
        if (getLayoutInfo().getRotation() < 180 || secondaryAxis.getAxisPosition() != 1) {
            if (getLayoutInfo().getRotation() >= 180 || secondaryAxis.getAxisPosition() != 2) {
                return shapes;
            }
        }
        DrawCanvas labels = renderContext.getLayer(22);
        applyDepthTransform(shapes);
        applyDepthTransform(labels);
        return shapes;
    }

    @Override
    protected final void drawProjectedLine(long start, long end, ChartOutline outline, boolean major, boolean flipForRotation)
            throws Exception {
        long startBack = getCachedOffset().transformPoint(start);
        long endBack = getCachedOffset().transformPoint(end);
        long[] points;
        if (flipForRotation) {
            // Exactly 180 uses the same order as the unflipped case.
            if (getLayoutInfo().getRotation() > 180) {
                points = new long[]{startBack, endBack, end};
            } else {
                points = new long[]{start, startBack, endBack};
            }
        } else {
            points = new long[]{start, startBack, endBack};
        }
        drawPolyline(points, outline, major);
    }

    @Override
    protected final void drawSeriesAxis() throws Exception {
        // The series axis is not drawn at all below zero elevation.
        if (getElevation() < 0) {
            return;
        }
        if (getSeriesAxis() != null && !getSeriesAxis().getHidden()) {
            long start = mapValueToPosition(primaryAxis.getAxisScale().getMin(), secondaryAxis.getAxisScale().getCrossesAt());
            long end = mapValueToPosition(primaryAxis.getAxisScale().getMax(), secondaryAxis.getAxisScale().getCrossesAt());
            // Packed points keep the x coordinate in the low 32 bits.
            long leftPoint = Float.intBitsToFloat((int) start) < Float.intBitsToFloat((int) end) ? start : end;
            long rightPoint = Float.intBitsToFloat((int) start) > Float.intBitsToFloat((int) end) ? start : end;
            // Ticks start at the right end below 180 rotation, and direction flips which side the
            // single-sided ticks point to.
            long origin = isRotationBelow180() ? rightPoint : leftPoint;
            float direction = isRotationBelow180() ? -1.0F : 1.0F;
            Transform step = new Transform();
            step.translate(depthOffsetX, -depthOffsetY);
            DrawCanvas tickMarks = renderContext.getLayer(13);
            long current = origin;
            long previous = origin;
            // This draws depthCount + 1 ticks, one on each boundary between series; each label
            // goes between a tick and the next step.
            for (int i = 0; i <= getDepthCount(); i++) {
                float x = Float.intBitsToFloat((int) current);
                float tickEndX = Float.intBitsToFloat((int) current);
                float tickStartX;
                switch (getSeriesAxis().getMajorTickMark()) {
                    case 0:
                        tickStartX = x + secondaryAxis.getTickLength();
                        tickEndX -= secondaryAxis.getTickLength();
                        break;
                    case 1:
                        tickStartX = x + direction * secondaryAxis.getTickLength();
                        break;
                    default:
                        tickStartX = x - direction * secondaryAxis.getTickLength();
                        break;
                }
                drawTickMark(tickStartX, current, tickEndX, tickMarks);
                previous = current;
                current = step.transformPoint(current);
                drawSeriesLabelIfNeeded(i, previous, current);
            }
            // previous holds the last tick drawn, so the line ends on it and not one step beyond.
            drawLine(origin, previous, getSeriesAxis().getLabelFormat(), tickMarks, new ChartOutline());
        }
    }

    @Override
    protected final void drawGridlines() throws Exception {
        if (getSeriesAxis() != null && !getSeriesAxis().getHidden()) {
            // By default the major unit is one series and the minor unit is half of the major.
            double majorUnit = !getSeriesAxis().getMajorUnitIsAuto() ? getSeriesAxis().getMajorUnit() : 1.0;
            double minorUnit = !getSeriesAxis().getMinorUnitIsAuto() ? getSeriesAxis().getMinorUnit() : majorUnit / 2.0;
            if (getSeriesAxis().getMinorGridlines() != null) {
                drawDepthGridlines(getSeriesAxis().getMinorGridlines().getOutline(), minorUnit, false);
            }
            if (getSeriesAxis().getMajorGridlines() != null) {
                drawDepthGridlines(getSeriesAxis().getMajorGridlines().getOutline(), majorUnit, true);
            }
            super.drawGridlines();
        }
    }

    protected void computeDepthOffsets() {
        // Example: plot width 600 and 3 slots give a slot size of 200.
        slotSize = getDepthBase() / (hasSingleSlot() ? (float) getDepthCount() : chartGroup.getSlotCount());
        setDepth(ChartRenderUtil.computeDepth(chartGroup, slotSize, getLayoutInfo().getDepthPercent()));
    }

    protected final void setDepth(float depth) {
        // Example: depth 100, rotation 20 and elevation 15 give about 34.2 and 25.9. A rotation
        // above 180 makes X negative.
        depthOffsetX = depth * (float) Math.sin(Math.toRadians(getLayoutInfo().getRotation()));
        depthOffsetY = depth * (float) Math.sin(Math.toRadians(getElevation()));
        // Scale down the depth when it would exceed the allowed vertical extent.
        if (Math.abs(getMaxDepthY()) < Math.abs(depthOffsetY)) {
            // Example: plot height 400 and 4 series give at most 75 per step, so a depthOffsetY of
            // 100 is scaled by 0.75, and depthOffsetX is scaled by the same factor.
            setScaleFactor(getMaxDepthY() / Math.abs(depthOffsetY));
            depthOffsetY *= getScaleFactor();
            depthOffsetX *= getScaleFactor();
        }
    }

    private void drawTickMark(float startX, long point, float endX, DrawCanvas target) throws Exception {
        // Tick style 3 draws nothing.
        if (getSeriesAxis().getMajorTickMark() == 3) {
            return;
        }
        drawLine(PackedPoint.pack(startX, PackedPoint.getY(point)),
                PackedPoint.pack(endX, PackedPoint.getY(point)),
                getSeriesAxis().getLabelFormat(), target, getSeriesAxis().getOutline());
    }

    private void drawSeriesLabelIfNeeded(int index, long start, long end) throws Exception {
        // Every series gets a label when there is a single slot. Orientation 0 reverses the series
        // order.
        if (hasSingleSlot() || index % getLabelInterval() == 0) {
            drawSeriesLabel(getSeriesAxis().getScaling().getOrientation() == 0 ? chartGroup.getSeries().size() - (index + 1) : index,
                    start, end);
        }
    }

    /**
     * Moves space between top and bottom without changing their sum. Example: bottom 10 and
     * required 30 give shift -20, so bottom becomes 30 and top loses 20.
     */
    private void ensureLabelMargin(float required) {
        float margin;
        float shift;
        if (primaryAxis.isPlacedAtBottom()) {
            margin = this.bottomMargin;
            shift = this.bottomMargin - required;
        } else {
            margin = topMargin;
            shift = required - topMargin;
        }
        if (margin < required) {
            topMargin += shift;
            this.bottomMargin -= shift;
        }
    }

    private void drawDepthGridlines(ChartOutline outline, double unit, boolean major) throws Exception {
        if (outline == null) {
            return;
        }
        Transform step = new Transform();
        step.translate(depthOffsetX * (float) unit, -depthOffsetY * (float) unit);
        long primaryStart = mapValueToPosition(primaryAxis.getAxisScale().getMin(), secondaryAxis.getAxisScale().getCrossesAt());
        long primaryEnd = mapValueToPosition(primaryAxis.getAxisScale().getMax(), secondaryAxis.getAxisScale().getCrossesAt());
        long secondaryStart = mapValueToPosition(primaryAxis.getAxisScale().getCrossesAt(), secondaryAxis.getAxisScale().getMin());
        long secondaryEnd = mapValueToPosition(primaryAxis.getAxisScale().getCrossesAt(), secondaryAxis.getAxisScale().getMax());
        // Example: 3 series with unit 0.5 give 6, and the loop draws 7 positions.
        int lineCount = (int) (getDepthCount() / unit);
        for (int i = 0; i <= lineCount; i++) {
            drawGridLine(primaryStart, primaryEnd, outline, major);
            drawGridLine(secondaryStart, secondaryEnd, outline, major);
            primaryStart = step.transformPoint(primaryStart);
            primaryEnd = step.transformPoint(primaryEnd);
            secondaryStart = step.transformPoint(secondaryStart);
            secondaryEnd = step.transformPoint(secondaryEnd);
        }
    }

    private float getDepthBase() {
        float base;
        if (!horizontal) {
            base = getPlotHeight();
        } else if (isManualLayout() && hasSingleSlot()) {
            // With a single slot and manual layout, the base is at least 1.3 times the plot
            // height.
            base = Math.max(getPlotWidth(), getPlotHeight() * 1.3F);
        } else {
            base = getPlotWidth();
        }
        return base;
    }

    /**
     * The sign is +1 to add the allowance and -1 to remove it.
     */
    private void shiftHorizontalMargins(float sign) throws Exception {
        shiftForDepthX(sign);
        shiftForSeriesLabels(sign);
    }

    private void shiftForSeriesLabels(float sign) throws Exception {
        if (hasVisibleSeriesAxis() && !isManualLayout()) {
            if (isRotationBelow180()) {
                rightMargin += sign * getMaxLabelWidth();
                return;
            }
            leftMargin += sign * getMaxLabelWidth();
        }
    }

    private void centerSingleSlot() {
        if (!hasSingleSlot()) {
            return;
        }
        float shift = (getPlotWidth() - slotSize) / 2.0F;
        rightMargin += shift;
        leftMargin += shift;
    }

    /**
     * Positive X depth widens the right margin and negative X depth widens the left. Zero changes
     * nothing.
     */
    private void shiftForDepthX(float sign) {
        if (depthOffsetX > 0.0F) {
            rightMargin += sign * depthOffsetX * getDepthCount();
            return;
        }
        leftMargin -= sign * depthOffsetX * getDepthCount();
    }

    private void shiftVerticalMargins(float sign) {
        if (depthOffsetY > 0.0F) {
            topMargin += sign * depthOffsetY * getDepthCount();
            return;
        }
        bottomMargin -= sign * depthOffsetY * getDepthCount();
    }

    /**
     * The side the depth extends into needs room for the full depth; the other side only needs
     * padding.
     */
    private void adjustBoundsForPlot() throws Exception {
        leftMargin = Math.max(leftMargin, getMinLeftMargin());
        rightMargin = Math.max(rightMargin, getMinRightMargin());
        topMargin = Math.max(topMargin, getMinTopMargin());
        bottomMargin = Math.max(bottomMargin, getMinBottomMargin());
    }

    private ShapeNode createWallShape(long p1, long p2, long p3, long p4, ChartOutline outline, ChartFill fill, boolean sideOrFloor)
            throws Exception {
        ShapeNode wall = ShapeNode.ofLongs(new long[]{p1, p2, p3, p4}, false, true);
        if (sideOrFloor) {
            ChartRenderUtil.applyFormatting(wall, outline, fill, renderContext.getSettings().getDefaultWallStyle(), 0);
        } else {
            ChartRenderUtil.applyFormatting(wall, outline, fill, renderContext.getSettings().getDefaultBackWallStyle(), 0);
        }
        renderContext.getLayer(0).add(wall);
        return wall;
    }

    private void drawSeriesLabel(int index, long start, long end) throws Exception {
        if (!hasVisibleSeriesAxis()) {
            return;
        }
        if (index >= chartGroup.getSeries().size()) {
            return;
        }
        TextLabel label = createSeriesLabel((ChartSeries) chartGroup.getSeries().get(index));
        // Below 180 rotation the label starts right of the anchor; otherwise its right edge ends
        // the offset left of it.
        float offset = isRotationBelow180()
                ? getSeriesAxis().getLabelOffsetPoints()
                : -(label.getSize().getWidth() + getSeriesAxis().getLabelOffsetPoints());
        long anchor;
        if (isLabelAtTick()) {
            anchor = PackedPoint.pack(Float.intBitsToFloat((int) start) + offset, PackedPoint.getY(start));
        } else {
            // The label goes midway between two ticks unless it is placed at the tick.
            anchor = PackedPoint.pack((Float.intBitsToFloat((int) start) + Float.intBitsToFloat((int) end)) / 2.0F + offset,
                    (PackedPoint.getY(start) + PackedPoint.getY(end)) / 2.0F);
        }
        Transform transform = label.getShape().getTransform();
        transform.translate(Float.intBitsToFloat((int) anchor),
                PackedPoint.getY(anchor) - label.getSize().getHeight() / 2.0F);
        renderContext.getLayer(21).add(label.getShape());
    }

    private float computeMaxLabelWidth() throws Exception {
        float maxWidth = 0.0F;
        for (ChartSeries series : chartGroup.getSeries()) {
            maxWidth = Math.max(maxWidth, createSeriesLabel(series).getSize().getWidth());
        }
        return maxWidth;
    }

    private TextLabel createSeriesLabel(ChartSeries series) throws Exception {
        return TextLabel.create(ChartRenderUtil.toLabelText(series.getName()),
                new LabelTextStyle(getSeriesAxis().getTextProperties(), getSeriesAxis().getOutline(),
                        renderContext.getSettings().getDefaultTextFormat().getFontName(),
                        renderContext.getSettings().getDefaultTextFormat().getFontSize(),
                        renderContext.getSettings().getDefaultFontColor(), getLabelMaxWidth()),
                renderContext, false);
    }

    private float getLabelMaxWidth() {
        if (isManualLayout() && hasSingleSlot()) {
            if (isRotationBelow180()) {
                // The canvas width is read from the low 32 bits; this is the room right of the
                // plot.
                return Float.intBitsToFloat((int) renderContext.getCanvasSize()) - plotBounds.getRight() + rightMargin;
            }
            return plotBounds.getLeft() + leftMargin;
        }
        return renderContext.getMaxLabelWidth();
    }

    @Override
    public final int getSeriesAxisOrientation() {
        return getSeriesAxis().getScaling().getOrientation();
    }

    @Override
    public final float getDepthOffsetX() {
        return depthOffsetX;
    }

    @Override
    public final float getDepthOffsetY() {
        return depthOffsetY;
    }

    private ChartAxis getSeriesAxis() {
        return ((ChartGroup3D) this.chartGroup).getSeriesAxis();
    }

    private Transform getCachedOffset() {
        if (offsetCache == null) {
            offsetCache = new Transform();
            offsetCache.translate(depthOffsetX * getDepthCount(), -depthOffsetY * getDepthCount());
        }
        return offsetCache;
    }

    /**
     * Without a series axis, all series share one depth step.
     */
    protected int getDepthCount() {
        if (getSeriesAxis() == null) {
            return 1;
        }
        return chartGroup.getSeries().size();
    }

    protected boolean isLabelAtTick() {
        return false;
    }

    protected int getElevation() {
        return getLayoutInfo().getElevation();
    }

    private float getMaxDepthY() {
        return getPlotHeight() * 3.0F / 4.0F / getDepthCount();
    }

    private float getMinLeftMargin() {
        if (depthOffsetX > 0.0F) {
            return getHorizontalPadding();
        }
        return Math.abs(depthOffsetX * getDepthCount());
    }

    private float getMinRightMargin() {
        if (depthOffsetX < 0.0F) {
            return getHorizontalPadding();
        }
        return Math.abs(depthOffsetX * getDepthCount());
    }

    private float getMinTopMargin() throws Exception {
        if (depthOffsetY < 0.0F) {
            return getVerticalPadding();
        }
        return Math.abs(depthOffsetY * getDepthCount());
    }

    private float getMinBottomMargin() throws Exception {
        if (depthOffsetY > 0.0F) {
            return getVerticalPadding();
        }
        return Math.abs(depthOffsetY * getDepthCount());
    }

    private WallFormat getFloor() {
        if (chart.getFloor() == null) {
            // A missing floor is drawn with a default format.
            return new WallFormat();
        }
        return chart.getFloor();
    }

    private boolean isRotationBelow180() {
        if (getLayoutInfo().getRotation() < 180) {
            return true;
        }
        return false;
    }

    private boolean hasVisibleSeriesAxis() {
        if (getElevation() >= 0 && getSeriesAxis() != null && !getSeriesAxis().isDeleted() && !getSeriesAxis().getHidden()) {
            return true;
        }
        return false;
    }

    private int getLabelInterval() throws Exception {
        return ChartRenderUtil.computeLabelInterval(Math.abs(depthOffsetY), getSeriesAxis().getTextProperties(), renderContext);
    }

    /**
     * Computed once and then reused, so the add and remove shifts of shiftForSeriesLabels always
     * use the same width and cancel exactly.
     */
    private float getMaxLabelWidth() throws Exception {
        if (!maxLabelWidthCached) {
            maxLabelWidth = computeMaxLabelWidth();
            maxLabelWidthCached = true;
        }
        return maxLabelWidth;
    }

    private float getScaleFactor() {
        if (!scaleFactorSet) {
            scaleFactor = 1.0F;
            scaleFactorSet = true;
        }
        return scaleFactor;
    }

    private void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        scaleFactorSet = true;
    }

    private boolean hasSingleSlot() {
        if (chartGroup.getSlotCount() == 1) {
            return true;
        }
        return false;
    }
}
