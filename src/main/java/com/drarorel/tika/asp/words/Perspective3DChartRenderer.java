/*
 * Draws a 3D Cartesian chart by shifting each series back by a fixed depth step (depthOffsetX,
 * depthOffsetY), which comes from the Y rotation, the elevation and the depth percent. The margin
 * passes (layoutPrimaryMargins, layoutSecondaryMargins, onAxesComputed, adjustDepthMargins, reset)
 * remove the depth and series-label allowances, recompute the step through computeDepthOffsets and
 * setDepth, then add the allowances back, so the plot area leaves room for the back plane. Drawing
 * uses getCachedOffset, the translation by the full depth of all series, to place the back wall,
 * side wall and floors, to move some axis scales onto the back plane and to extrude lines. The
 * series axis runs along the depth direction: its ticks and labels come from layoutSeries and its
 * gridlines from postRender.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

class Perspective3DChartRenderer extends CartesianPlaneLayout {
    /**
     * Per-series depth step in points; set only by setDepth and read by every offset, margin and
     * wall calculation.
     */
    protected float depthOffsetX;
    protected float depthOffsetY;
    /**
     * Marks scaleFactor as assigned, so an unset factor reads as 1 rather than the float default
     * 0.
     */
    private boolean scaleFactorSet;
    private float scaleFactor;
    /**
     * Width of one category slot, computed in computeDepthOffsets and reused by centerSingleSlot.
     */
    private float slotSize;
    private boolean maxLabelWidthCached;
    private float maxLabelWidth;
    /**
     * Full-depth translation built lazily by getCachedOffset; null until first use.
     */
    private Transform offsetCache;

    Perspective3DChartRenderer(DmlChart chart, ChartGroupBase group, ChartBuildContext context, RectF bounds, boolean rtlNonVertical) {
        super(chart, group, context, bounds, rtlNonVertical);
        // Only right-angle axes are rendered; otherwise a message that perspective view is
        // unsupported goes to the layout resources, and layout still continues.
        if (!this.getLayoutInfo().isRightAngleAxes()) {
            this.context.getLayoutContext().getResources().drawText(1, 2, "Perspective view of 3D charts is not supported.");
        }
    }

    @Override
    public final void reset() throws Exception {
        super.reset();
        // Runs after the base reset so that each margin is at least as large as the depth extent
        // on its side.
        this.clampMarginsToDepth();
    }

    @Override
    public final long[] getSeriesValues(ChartSeries series) throws Exception {
        // Slots whose category point is null or whose value is a NaN point are left at 0, the
        // default of a new long array.
        long[] values = new long[series.getPointCount()];

        for (int i = 0; i < series.getPointCount(); ++i) {
            ChartValuePoint yPoint = series.getResolvedSource().getPoint(i);
            ChartValuePoint xPoint = series.getCategorySource().getPoint(i);
            if (xPoint != null && !ChartValuePoint.isNaNPoint(yPoint)) {
                double yPointValue = yPoint.getValue();
                double xPointValue = xPoint.getValue();
                values[i] = this.computeOffsetRounded(yPointValue, xPointValue, true);
            }
        }

        return values;
    }

    @Override
    public final void applyLayout() throws Exception {
        // The four front corners of the plot: primary min or max crossed with secondary min or
        // max, as packed points.
        long xmin = mapValueToPosition(primaryAxis.getFormatting().getMin(), secondaryAxis.getFormatting().getMin());
        long xmax = mapValueToPosition(primaryAxis.getFormatting().getMax(), secondaryAxis.getFormatting().getMin());
        long ymin = mapValueToPosition(primaryAxis.getFormatting().getMin(), secondaryAxis.getFormatting().getMax());
        long ymax = mapValueToPosition(primaryAxis.getFormatting().getMax(), secondaryAxis.getFormatting().getMax());
        // The same corners moved by the full depth of all series, giving the back plane.
        final long xminBack = getCachedOffset().transformPoint(xmin);
        final long xmaxBack = getCachedOffset().transformPoint(xmax);
        final long yminBack = getCachedOffset().transformPoint(ymin);
        final long ymaxBack = getCachedOffset().transformPoint(ymax);
        if (this.chart.getBackWall() != null) {
            // The back wall is built from the four back corners and gets fill level 100; the side
            // wall below joins the front and back edges at primary min and gets 50.
            this.drawWall(xminBack, xmaxBack, ymaxBack, yminBack, this.chart.getBackWall().getLayoutInfo(),
                    this.chart.getBackWall().getShapeData(), 100, false);
        }
        if (this.chart.getSideWall() != null) {
            this.drawWall(xmin, ymin, yminBack, xminBack, this.chart.getSideWall().getLayoutInfo(),
                    this.chart.getSideWall().getShapeData(), 50, true);
        }
        if (this.axesSwapped) {
            if (secondaryAxis.getReverseOrder()) {
                // A reversed secondary axis puts the edge floor along the secondary max edge
                // instead of the min edge.
                this.drawWall(ymin, ymax, ymaxBack, yminBack, this.getFloor().getLayoutInfo(), this.getFloor().getShapeData(), 75, true);
            } else {
                this.drawWall(xmin, xmax, xmaxBack, xminBack, this.getFloor().getLayoutInfo(), this.getFloor().getShapeData(), 75, true);
            }
        }
        // A axesSwapped chart whose crossing is at the secondary minimum gets only the edge floor
        // drawn above; every other case also gets a floor at the crossing.
        if (!this.axesSwapped || !DoubleUtil.areEqual(secondaryAxis.getFormatting().getCrossing(), secondaryAxis.getFormatting().getMin())) {
            this.drawFloorAtCrossing();
        }
    }

    @Override
    protected final void adjustBoundsForPlot() throws Exception {
        // With a single slot the base bounds adjustment is skipped; centerSingleSlot narrows the
        // plot instead.
        if (!this.hasSingleSlot()) {
            super.adjustBoundsForPlot();
        }
    }

    private void drawFloorAtCrossing() throws Exception {
        // The crossing floor runs along the primary axis at the secondary crossing when axes are
        // swapped, and otherwise along the secondary axis at the primary crossing.
        long start = this.axesSwapped
                ? mapValueToPosition(primaryAxis.getFormatting().getMin(), secondaryAxis.getFormatting().getCrossing())
                : mapValueToPosition(primaryAxis.getFormatting().getCrossing(), secondaryAxis.getFormatting().getMin());
        long end = this.axesSwapped
                ? mapValueToPosition(primaryAxis.getFormatting().getMax(), secondaryAxis.getFormatting().getCrossing())
                : mapValueToPosition(primaryAxis.getFormatting().getCrossing(), secondaryAxis.getFormatting().getMax());
        long startBack = getCachedOffset().transformPoint(start);
        this.drawWall(start, end, getCachedOffset().transformPoint(end), startBack, this.getFloor().getLayoutInfo(), this.getFloor().getShapeData(), 75, true);
    }

    private void drawWall(long p1, long p2, long p3, long p4, ChartShapeProperties outline, LabelOptions fill, int brightness,
            boolean sideOrFloor) throws Exception {
        ShapeNode wall = this.createWallShape(p1, p2, p3, p4, outline, fill, sideOrFloor);
        // The wall shape is already appended to slot 0 by createWallShape; only its fill is
        // replaced here, by withAlpha at the given level.
        wall.setFill(ChartSeriesShapeDrawer.withAlpha(wall.getFill(), brightness));
    }

    @Override
    protected final void layoutLabels() throws Exception {
        // Only the chart title is laid out here; with no title text nothing is added to slot 10.
        if (this.chart.getTitle().getText() == null) {
            return;
        }
        this.context.getSlot(10).append(super.buildTitleShape());
    }

    @Override
    public final RectF getSurface() {
        // Negative X depth extends the bounds to the left, and positive Y depth extends them
        // upward. Example: leftOffset 40, depthOffsetX -5 and 3 series give x 25 and 15 more
        // width.
        float x = depthOffsetX < 0.0F ? leftOffset + depthOffsetX * getDepthCount() : leftOffset;
        float y = depthOffsetY > 0.0F ? topOffset - depthOffsetY * getDepthCount() : topOffset;
        float width = getOffsetX() + Math.abs(depthOffsetX) * getDepthCount();
        float height = getOffsetY() + Math.abs(depthOffsetY) * getDepthCount();
        return new RectF(x, y, width, height);
    }

    @Override
    public final Transform getSlot(int seriesIndex, int gapDepth) {
        // Integer division: gapDepth 150 gives gapCount 1 and halfGap 0.75, so with depthOffsetX
        // 10 and seriesIndex 2, dx = 10 / 2 * 0.75 + 20 = 23.75.
        int gapCount = gapDepth / 100;
        float halfGap = gapDepth / 200.0F;
        float dx = depthOffsetX / (gapCount + 1) * halfGap + depthOffsetX * seriesIndex;
        float dy = depthOffsetY / (gapCount + 1) * halfGap + depthOffsetY * seriesIndex;
        Transform offset = new Transform();
        // Y is negated so that a positive depthOffsetY moves the shape up, in line with
        // getSurface.
        offset.translate(dx, -dy);
        return offset;
    }

    @Override
    public final Transform getSlotAt(int gapDepth) {
        int gapCount = gapDepth / 100;
        // One depth step divided by the number of whole hundreds in gapDepth plus one; gapDepth
        // 250 gives a third of a step.
        float dx = depthOffsetX / (gapCount + 1);
        float dy = depthOffsetY / (gapCount + 1);
        Transform offset = new Transform();
        offset.translate(dx, -dy);
        return offset;
    }

    @Override
    protected void onAxesComputed() throws Exception {
        // With several series the plot is narrowed on both sides by half the width removed by the
        // scale factor. Example: offset X 400 and scale factor 0.8 give 40 added to each of
        // leftOffset and rightOffset; with the default factor 1 the shift is 0.
        if (getDepthCount() > 1) {
            float shift = (getOffsetX() - getOffsetX() * getScaleFactor()) / 2.0F;
            rightOffset += shift;
            leftOffset += shift;
        }
        adjustDepthMargins();
    }

    protected void adjustDepthMargins() throws Exception {
        // Requires more than one secondary axis point, a series axis and at least one series.
        if (secondaryAxis.getFormatting().getPoints().length > 1 && getSeriesAxis() != null && getDepthCount() != 0) {
            // The old allowances must be removed with the old depth offsets before
            // computeDepthOffsets changes them; reapplying afterwards with the new values keeps
            // the margins in step with the current depth.
            shiftHorizontalMargins(-1.0F);
            shiftVerticalMargins(-1.0F);
            computeDepthOffsets();
            shiftHorizontalMargins(1.0F);
            shiftVerticalMargins(1.0F);
            if (hasSingleSlot()) {
                centerSingleSlot();
                return;
            }
            // Example: plot height 300, bounds height 400 and ratio 0.5 give 50 added to both
            // top and bottom.
            float ratio = getDepthCount() == 1 ? 0.33333334F : 0.5F;
            float shift = (getOffsetY() - bounds.getHeight() * ratio) / 2.0F;
            topOffset += shift;
            bottomOffset += shift;
            ensureLabelMargin(PackedPoint.getY(getCachedSecondaryOrigin()) + primaryAxis.getLabelOffsetPoints());
            // A bottom margin pushed to zero or below is folded into the top margin, and the depth
            // is recomputed for the changed plot height.
            if (bottomOffset <= 0.0F) {
                topOffset += bottomOffset;
                bottomOffset = 0.0F;
                computeDepthOffsets();
            }
        }
    }

    @Override
    protected final void layoutPrimaryMargins() throws Exception {
        super.layoutPrimaryMargins();
        // The depth step is recomputed from the margins the base class has just set.
        computeDepthOffsets();
        // Only the axesSwapped allowance is reapplied here.
        shiftHorizontalMargins(1.0F);
    }

    @Override
    protected final void layoutSecondaryMargins() throws Exception {
        super.layoutSecondaryMargins();
        if (isClipToPlot()) {
            // When clipped to the plot, both vertical margins are reset to the default line width
            // before the depth allowance is added.
            topOffset = context.getMetrics().defaultLineWidth;
            bottomOffset = context.getMetrics().defaultLineWidth;
        }
        // Only the horizontal allowance is removed before the recompute, while both horizontal and
        // vertical allowances are added after it.
        shiftHorizontalMargins(-1.0F);
        computeDepthOffsets();
        shiftHorizontalMargins(1.0F);
        shiftVerticalMargins(1.0F);
    }

    @Override
    protected final DrawCanvas createPrimaryScale() throws Exception {
        DrawCanvas shapes = super.createPrimaryScale();
        // With a negative elevation, an axis at position 0 loses its scale shapes and the labels
        // in slot 23.
        if (getElevation() < 0 && primaryAxis.getAxisPosition() == 0) {
            shapes.clear();
            context.getSlot(23).clear();
        }
        // Position 3 cannot meet the clearing branch above (position 0), so the scale still has a
        // first child to copy. A copy of it stays on the front plane in slot 11, while the scale
        // and its labels move to the back plane.
        if (primaryAxis.getAxisPosition() == 3) {
            Drawable axisLine = shapes.getChild(0).copy();
            context.getSlot(11).append(axisLine);
            DrawCanvas labels = context.getSlot(23);
            applyDepthTransform(shapes);
            applyDepthTransform(labels);
        }
        return shapes;
    }

    private void applyDepthTransform(DrawCanvas group) {
        // Any earlier transform on the group is replaced, not combined, so the group ends up
        // shifted by exactly the full depth.
        group.setTransform(new Transform());
        group.getTransform().multiply(getCachedOffset());
    }

    @Override
    protected final DrawCanvas createSecondaryScale() throws Exception {
        DrawCanvas shapes = super.createSecondaryScale();
        // The scale and its slot 22 labels are moved back only in two cases: Y rotation of at
        // least 180 with position 1, or Y rotation below 180 with position 2.
        if (getLayoutInfo().getRotationY() < 180 || secondaryAxis.getAxisPosition() != 1) {
            if (getLayoutInfo().getRotationY() >= 180 || secondaryAxis.getAxisPosition() != 2) {
                return shapes;
            }
        }
        DrawCanvas labels = context.getSlot(22);
        applyDepthTransform(shapes);
        applyDepthTransform(labels);
        return shapes;
    }

    @Override
    protected final void drawLine(long start, long end, ChartShapeProperties outline, boolean major, boolean flipForRotation)
            throws Exception {
        long startBack = getCachedOffset().transformPoint(start);
        long endBack = getCachedOffset().transformPoint(end);
        long[] points;
        // A normal line is drawn as front start, back start, back end. A flipped line with Y
        // rotation above 180 goes back start, back end, front end, so the depth edge is on the
        // other side; exactly 180 keeps the normal order.
        if (flipForRotation) {
            if (getLayoutInfo().getRotationY() > 180) {
                points = new long[]{startBack, endBack, end};
            } else {
                points = new long[]{start, startBack, endBack};
            }
        } else {
            points = new long[]{start, startBack, endBack};
        }
        renderPoints(points, outline, major);
    }

    @Override
    protected final void layoutSeries() throws Exception {
        // A negative elevation hides the series axis: no ticks, labels or axis line.
        if (getElevation() < 0) {
            return;
        }
        if (getSeriesAxis() != null && !getSeriesAxis().getHidden()) {
            long start = mapValueToPosition(primaryAxis.getFormatting().getMin(), secondaryAxis.getFormatting().getCrossing());
            long end = mapValueToPosition(primaryAxis.getFormatting().getMax(), secondaryAxis.getFormatting().getCrossing());
            // Packed points keep the x coordinate in the low 32 bits.
            long leftPoint = Float.intBitsToFloat((int) start) < Float.intBitsToFloat((int) end) ? start : end;
            long rightPoint = Float.intBitsToFloat((int) start) > Float.intBitsToFloat((int) end) ? start : end;
            long origin = isRotationBelow180() ? rightPoint : leftPoint;
            float direction = isRotationBelow180() ? -1.0F : 1.0F;
            Transform step = new Transform();
            step.translate(depthOffsetX, -depthOffsetY);
            DrawCanvas tickMarks = context.getSlot(13);
            long current = origin;
            long previous = origin;
            // Visits getDepthCount() + 1 positions, one per series boundary. The label for the
            // last step is dropped by the index check in drawSeriesLabel: orientation 0 maps it to
            // -1, and other orientations map it to the series count.
            for (int i = 0; i <= getDepthCount(); i++) {
                float x = Float.intBitsToFloat((int) current);
                float tickEndX = Float.intBitsToFloat((int) current);
                float tickStartX;
                switch (getSeriesAxis().getMajorTickMark()) {
                    // Tick type 0 spans both sides of the point; type 1 extends along direction
                    // and any other type the opposite way. Type 3 is skipped in drawTickMark.
                    case 0:
                        tickStartX = x + secondaryAxis.getSpacingStep();
                        tickEndX -= secondaryAxis.getSpacingStep();
                        break;
                    case 1:
                        tickStartX = x + direction * secondaryAxis.getSpacingStep();
                        break;
                    default:
                        tickStartX = x - direction * secondaryAxis.getSpacingStep();
                        break;
                }
                drawTickMark(tickStartX, current, tickEndX, tickMarks);
                previous = current;
                // Advances one depth step; each label is placed between the tick just drawn and
                // the next one.
                current = step.transformPoint(current);
                drawSeriesLabelIfNeeded(i, previous, current);
            }
            // The axis line runs from the first tick to the last tick drawn.
            renderShape(origin, previous, getSeriesAxis().getTextMetrics(), tickMarks, new ChartShapeProperties());
        }
    }

    @Override
    protected final void postRender() throws Exception {
        if (getSeriesAxis() != null && !getSeriesAxis().getHidden()) {
            // Default units: major 1 series, minor half the major unit. Minor gridlines are
            // rendered first, then major ones.
            double majorUnit = !getSeriesAxis().getMajorUnitIsAuto() ? getSeriesAxis().getMajorUnit() : 1.0;
            double minorUnit = !getSeriesAxis().getMinorUnitIsAuto() ? getSeriesAxis().getMinorUnit() : majorUnit / 2.0;
            if (getSeriesAxis().getMinorGridlines() != null) {
                drawDepthGridlines(getSeriesAxis().getMinorGridlines().getBorders(), minorUnit, false);
            }
            if (getSeriesAxis().getMajorGridlines() != null) {
                drawDepthGridlines(getSeriesAxis().getMajorGridlines().getBorders(), majorUnit, true);
            }
            // The base post-render step is reached only when the series axis exists and is not
            // hidden.
            super.postRender();
        }
    }

    protected void computeDepthOffsets() {
        // Divides the depth base by the series count for a single slot, otherwise by the largest
        // point count. Example: base 300 and 5 points give a slot of 60.
        slotSize = getDepthBase() / (hasSingleSlot() ? (float) getDepthCount() : renderContext.getMaxPointCount());
        setDepth(AxisFormats.barWidth(renderContext, slotSize, getLayoutInfo().getDepthPercent()));
    }

    protected final void setDepth(float depth) {
        // Example: depth 20, Y rotation 30 and elevation 15 give depthOffsetX 10 and depthOffsetY
        // about 5.18.
        depthOffsetX = depth * (float) Math.sin(Math.toRadians(getLayoutInfo().getRotationY()));
        depthOffsetY = depth * (float) Math.sin(Math.toRadians(getElevation()));
        // Scale down the depth when it would exceed the allowed vertical extent.
        if (Math.abs(getMaxDepthY()) < Math.abs(depthOffsetY)) {
            // Example: offset Y 200 and 3 series allow 50; a depthOffsetY of 80 gives a factor of
            // 0.625, which scales both offsets, so Y becomes 50. The factor stays stored and is
            // later used by onAxesComputed.
            setScaleFactor(getMaxDepthY() / Math.abs(depthOffsetY));
            depthOffsetY *= getScaleFactor();
            depthOffsetX *= getScaleFactor();
        }
    }

    private void drawTickMark(float startX, long point, float endX, DrawCanvas target) throws Exception {
        if (getSeriesAxis().getMajorTickMark() == 3) {
            return;
        }
        // Draws a horizontal segment between the two x values at the y of the tick point.
        renderShape(PackedPoint.pack(startX, PackedPoint.getY(point)),
                PackedPoint.pack(endX, PackedPoint.getY(point)),
                getSeriesAxis().getTextMetrics(), target, getSeriesAxis().getLabelFormat());
    }

    private void drawSeriesLabelIfNeeded(int index, long start, long end) throws Exception {
        // Draws every interval-th label, or every label with a single slot. Orientation 0 reverses
        // the order: with 4 series, step 0 labels series 3.
        if (hasSingleSlot() || index % getLabelInterval() == 0) {
            drawSeriesLabel(getSeriesAxis().getScaling().getOrientation() == 0 ? renderContext.getSeries().size() - (index + 1) : index,
                    start, end);
        }
    }

    private void ensureLabelMargin(float required) {
        float margin;
        float shift;
        // Moves the top and bottom margins by the same amount in opposite directions, so their sum
        // is unchanged. Example with outside labels: bottom 20 and required 35 give shift -15, so
        // top shrinks by 15 and bottom becomes 35.
        if (primaryAxis.shouldRenderLabelsOutside()) {
            margin = this.bottomOffset;
            shift = this.bottomOffset - required;
        } else {
            margin = topOffset;
            shift = required - topOffset;
        }
        if (margin < required) {
            topOffset += shift;
            this.bottomOffset -= shift;
        }
    }

    private void drawDepthGridlines(ChartShapeProperties outline, double unit, boolean major) throws Exception {
        if (outline == null) {
            return;
        }
        Transform step = new Transform();
        // One gridline step spans unit series depths.
        step.translate(depthOffsetX * (float) unit, -depthOffsetY * (float) unit);
        long primaryStart = mapValueToPosition(primaryAxis.getFormatting().getMin(), secondaryAxis.getFormatting().getCrossing());
        long primaryEnd = mapValueToPosition(primaryAxis.getFormatting().getMax(), secondaryAxis.getFormatting().getCrossing());
        long secondaryStart = mapValueToPosition(primaryAxis.getFormatting().getCrossing(), secondaryAxis.getFormatting().getMin());
        long secondaryEnd = mapValueToPosition(primaryAxis.getFormatting().getCrossing(), secondaryAxis.getFormatting().getMax());
        // Truncated, then used with an inclusive loop. Example: 3 series and unit 0.5 give 6, so 7
        // positions, each drawing a line along the primary and along the secondary axis at the
        // crossing.
        int lineCount = (int) (getDepthCount() / unit);
        for (int i = 0; i <= lineCount; i++) {
            renderRange(primaryStart, primaryEnd, outline, major);
            renderRange(secondaryStart, secondaryEnd, outline, major);
            primaryStart = step.transformPoint(primaryStart);
            primaryEnd = step.transformPoint(primaryEnd);
            secondaryStart = step.transformPoint(secondaryStart);
            secondaryEnd = step.transformPoint(secondaryEnd);
        }
    }

    private float getDepthBase() {
        float base;
        if (!axesSwapped) {
            base = getOffsetY();
        } else if (isClipToPlot() && hasSingleSlot()) {
            // A swapped, clipped chart with a single slot takes the larger of the plot width and
            // 1.3 times its height.
            base = Math.max(getOffsetX(), getOffsetY() * 1.3F);
        } else {
            base = getOffsetX();
        }
        return base;
    }

    private void shiftHorizontalMargins(float sign) throws Exception {
        shiftForDepthX(sign);
        shiftForSeriesLabels(sign);
    }

    private void shiftForSeriesLabels(float sign) throws Exception {
        // The series labels sit on the right when the Y rotation is below 180 and on the left
        // otherwise, matching where layoutSeries starts the axis.
        if (hasVisibleSeriesAxis() && !isClipToPlot()) {
            if (isRotationBelow180()) {
                rightOffset += sign * getMaxLabelWidth();
                return;
            }
            leftOffset += sign * getMaxLabelWidth();
        }
    }

    private void centerSingleSlot() {
        if (!hasSingleSlot()) {
            return;
        }
        // Narrows the plot equally on both sides so that only one slot of width remains.
        float shift = (getOffsetX() - slotSize) / 2.0F;
        rightOffset += shift;
        leftOffset += shift;
    }

    private void shiftForDepthX(float sign) {
        // The total depth goes to the side it extends toward. A negative step is subtracted, so it
        // still widens the left margin: depthOffsetX -5, 3 series and sign 1 add 15 to leftOffset.
        if (depthOffsetX > 0.0F) {
            rightOffset += sign * depthOffsetX * getDepthCount();
            return;
        }
        leftOffset -= sign * depthOffsetX * getDepthCount();
    }

    private void shiftVerticalMargins(float sign) {
        if (depthOffsetY > 0.0F) {
            topOffset += sign * depthOffsetY * getDepthCount();
            return;
        }
        bottomOffset -= sign * depthOffsetY * getDepthCount();
    }

    private void clampMarginsToDepth() throws Exception {
        // Each margin must hold the full depth on the side the depth extends to; the opposite side
        // only needs the threshold or half axis size.
        leftOffset = Math.max(leftOffset, getMinLeftMargin());
        rightOffset = Math.max(rightOffset, getMinRightMargin());
        topOffset = Math.max(topOffset, getMinTopMargin());
        bottomOffset = Math.max(bottomOffset, getMinBottomMargin());
    }

    private ShapeNode createWallShape(long p1, long p2, long p3, long p4, ChartShapeProperties outline, LabelOptions fill, boolean sideOrFloor)
            throws Exception {
        ShapeNode wall = ShapeNode.ofLongs(new long[]{p1, p2, p3, p4}, false, true);
        if (sideOrFloor) {
            // Side walls and floors take the default wall style, and the back wall takes the
            // default back-wall style.
            AxisFormats.applyAxisStroke(wall, outline, fill, context.getMetrics().getDefaultWallStyle(), 0);
        } else {
            AxisFormats.applyAxisStroke(wall, outline, fill, context.getMetrics().getDefaultBackWallStyle(), 0);
        }
        context.getSlot(0).append(wall);
        return wall;
    }

    private void drawSeriesLabel(int index, long start, long end) throws Exception {
        if (!hasVisibleSeriesAxis()) {
            return;
        }
        if (index < 0 || index >= renderContext.getSeries().size()) {
            return;
        }
        TextShapeBuilder label = createSeriesLabel(renderContext.getSeries().get(index));
        // Below 180 degrees the label starts the label offset to the right of the anchor;
        // otherwise it is shifted left by its width plus the offset, so it ends before the anchor.
        float offset = isRotationBelow180()
                ? getSeriesAxis().getLabelOffsetPoints()
                : -(label.getBounds().getWidth() + getSeriesAxis().getLabelOffsetPoints());
        long anchor;
        if (isLabelAtTick()) {
            anchor = PackedPoint.pack(Float.intBitsToFloat((int) start) + offset, PackedPoint.getY(start));
        } else {
            // Without tick placement the anchor is the midpoint between the two depth steps.
            anchor = PackedPoint.pack((Float.intBitsToFloat((int) start) + Float.intBitsToFloat((int) end)) / 2.0F + offset,
                    (PackedPoint.getY(start) + PackedPoint.getY(end)) / 2.0F);
        }
        Transform transform = label.getLayout().getTransform();
        // Subtracting half the label height centres the text vertically on the anchor.
        transform.translate(Float.intBitsToFloat((int) anchor),
                PackedPoint.getY(anchor) - label.getBounds().getHeight() / 2.0F);
        context.getSlot(21).append(label.getLayout());
    }

    private float computeMaxLabelWidth() throws Exception {
        float maxWidth = 0.0F;
        // Returns 0 when there are no series.
        for (ChartSeries series : renderContext.getSeries()) {
            maxWidth = Math.max(maxWidth, createSeriesLabel(series).getBounds().getWidth());
        }
        return maxWidth;
    }

    private TextShapeBuilder createSeriesLabel(ChartSeries series) throws Exception {
        return TextShapeBuilder.build(AxisFormats.toTitle(series.getName()),
                new LayoutContext(getSeriesAxis().getTextProperties(), getSeriesAxis().getLabelFormat(),
                        context.getMetrics().getTextBodyStyle().getBaseText(),
                        context.getMetrics().getTextBodyStyle().getPrimaryFrame(),
                        context.getMetrics().getTheme(), getLabelMaxWidth()),
                context, false);
    }

    private float getLabelMaxWidth() {
        // A clipped chart with a single slot limits labels to the space beside the plot: the right
        // gap when the Y rotation is below 180, else the left gap; other charts use half the
        // context size.
        if (isClipToPlot() && hasSingleSlot()) {
            if (isRotationBelow180()) {
                return Float.intBitsToFloat((int) context.getSizeBits()) - bounds.getRight() + rightOffset;
            }
            return bounds.getLeft() + leftOffset;
        }
        return context.getHalfSize();
    }

    @Override
    public final int getRowCount() {
        return getSeriesAxis().getScaling().getOrientation();
    }

    @Override
    public final float getMinValue() {
        return depthOffsetX;
    }

    @Override
    public final float getMaxValue() {
        return depthOffsetY;
    }

    private ChartAxis getSeriesAxis() {
        // The depth axis is the render context's secondary axis; the cast fails if the render
        // context is not a ChartAxisGroup.
        return ((ChartAxisGroup) this.renderContext).getSecondaryAxis();
    }

    private Transform getCachedOffset() {
        // Built once from the depth offsets at first use and reused after that.
        if (offsetCache == null) {
            offsetCache = new Transform();
            offsetCache.translate(depthOffsetX * getDepthCount(), -depthOffsetY * getDepthCount());
        }
        return offsetCache;
    }

    protected int getDepthCount() {
        // Counts one depth step when there is no series axis, and otherwise one per series.
        if (getSeriesAxis() == null) {
            return 1;
        }
        return renderContext.getSeries().size();
    }

    protected boolean isLabelAtTick() {
        // Returning false puts series labels midway between depth steps; it is protected, so a
        // subclass may override it.
        return false;
    }

    protected int getElevation() {
        return getLayoutInfo().getRotationX();
    }

    private float getMaxDepthY() {
        // Example: offset Y 200 and 3 series give 200 * 3 / 4 / 3 = 50 as the largest vertical
        // step.
        return getOffsetY() * 3.0F / 4.0F / getDepthCount();
    }

    private float getMinLeftMargin() {
        if (depthOffsetX > 0.0F) {
            // If the depth extends to the right, the left side needs only the threshold.
            return getThreshold();
        }
        return Math.abs(depthOffsetX * getDepthCount());
    }

    private float getMinRightMargin() {
        if (depthOffsetX < 0.0F) {
            return getThreshold();
        }
        return Math.abs(depthOffsetX * getDepthCount());
    }

    private float getMinTopMargin() throws Exception {
        if (depthOffsetY < 0.0F) {
            return getHalfAxisSize();
        }
        return Math.abs(depthOffsetY * getDepthCount());
    }

    private float getMinBottomMargin() throws Exception {
        if (depthOffsetY > 0.0F) {
            return getHalfAxisSize();
        }
        return Math.abs(depthOffsetY * getDepthCount());
    }

    private ElementProperties getFloor() {
        if (chart.getFloor() == null) {
            // A chart without a floor still gets floor shapes, built from default properties.
            return new ElementProperties();
        }
        return chart.getFloor();
    }

    private boolean isRotationBelow180() {
        if (getLayoutInfo().getRotationY() < 180) {
            return true;
        }
        return false;
    }

    private boolean hasVisibleSeriesAxis() {
        // A negative elevation also counts as no visible series axis.
        if (getElevation() >= 0 && getSeriesAxis() != null && !getSeriesAxis().isDeleted() && !getSeriesAxis().getHidden()) {
            return true;
        }
        return false;
    }

    private int getLabelInterval() throws Exception {
        // Worked out from the vertical depth step and the series axis text properties;
        // drawSeriesLabelIfNeeded uses it to thin out the labels.
        return AxisFormats.lineCount(Math.abs(depthOffsetY), getSeriesAxis().getTextProperties(), context);
    }

    private float getMaxLabelWidth() throws Exception {
        // Computed once by laying out every series label; later calls reuse the stored width.
        if (!maxLabelWidthCached) {
            maxLabelWidth = computeMaxLabelWidth();
            maxLabelWidthCached = true;
        }
        return maxLabelWidth;
    }

    private float getScaleFactor() {
        // Defaults to 1 until setDepth stores a factor.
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
        // Only a largest point count of exactly 1 counts as a single slot.
        if (renderContext.getMaxPointCount() == 1) {
            return true;
        }
        return false;
    }
}
