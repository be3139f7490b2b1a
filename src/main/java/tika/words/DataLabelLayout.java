/*
 * Builds one chart data label's shape and places it in chart coordinates. The static factories
 * first find the label that applies to a series point and return null for hidden labels or missing
 * values. They then lay out the text, plus an optional legend key, on a Canvas2 whose box starts
 * at the origin, and pick a placement by chart type code: a fixed side of a point, bar-end rules
 * for axis series, arc-based spots for pie-like types, or sides of an anchor box. Every move
 * multiplies the shape's transform and maps labelBox with the same matrix, so the two stay in
 * step. layout() clamps the label into the chart area and adds it to a parent canvas, and
 * drawLeaderLines() decides whether a leader line is drawn.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;
import gti.cn.tika.words.ref.RefPointF;

/**
 * Mutable state for one label: its shape, its current box, the anchor rectangle and packed
 * positions it was built from, and the wedge angles for pie-like types.
 */
final class DataLabelLayout {
    /**
     * Cached middle angle of the wedge. NaN means it has not been computed yet, and getMidAngle
     * fills it on first use.
     */
    private double midAngle = Double.NaN;

    /**
     * Only the static factories call this. createPositioned sets leaderPos and offset right after
     * construction.
     */
    private DataLabelLayout(ChartContext2 owner, ChartDataLabel label, int labelType, Canvas2 shape,
                            Rect labelBox, Rect anchorBox,
                            long startPos, long endPos, double startAngle, double sweepAngle) {
        this.label = label;
        this.shape = shape;
        this.labelBox = labelBox;
        this.owner = owner;
        this.anchorBox = anchorBox;
        this.startPos = startPos;
        this.endPos = endPos;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.labelType = labelType;
    }

    /**
     * Clamping runs before attaching, so the shape joins the parent canvas at its final place. The
     * parent comes from the render context's pointAt lookup.
     */
    final void layout() throws Exception {
        fitInsideBounds();
        attachTo(owner.getOwner().pointAt(21));
    }

    /**
     * Does nothing when there is no shape or no parent, so a label whose target canvas is null is
     * dropped without an error.
     */
    final void attachTo(Canvas2 parent) {
        if (shape != null && parent != null) {
            parent.addShape(shape);
        }
    }

    // Moves the label back inside the chart area when it sticks out on any side.
    private void fitInsideBounds() throws Exception {
        Matrix matrix;
        (matrix = new Matrix()).translate(owner.getSettings().getX(), owner.getSettings().getY());
        Rect bounds = matrix.transform(labelBox);
        // An auto-sized label with no fixed size whose built frame shape has no format is passed
        // through padWidth with the cursor padding before the check, so unframed text still keeps
        // a margin.
        if (label.isDynamic() && !label.hasSize()) {
            RenderContext3 context = owner.getOwner();
            ShapeProperties2 shapeProperties = label.getExtensionList();
            if (!ChartRenderUtil.hasAnyFormat(LayoutResult.buildShape(bounds, context, shapeProperties,
                                                                      owner.getOwner().getCursor().getDefaultStyle(), true))
            ) {
                bounds = LayoutResult.padWidth(bounds, owner.getOwner().getCursor().padding);
            }
        }
        Rect area = new Rect(0L, owner.getOwner().getPosition());
        // All four differences are measured once, before any move. Example: a box from x=-4 to 96
        // in an area 0..100 gives diff1=-4, so the label moves right by 4. A box from -10 to 110
        // gives +10 and then -10, so the two moves cancel.
        float diff1 = bounds.getLeft() - area.getLeft();
        float diff2 = bounds.getRight() - area.getRight();
        float diff3 = bounds.getTop() - area.getTop();
        float diff4 = bounds.getBottom() - area.getBottom();
        if (diff1 < 0.0F) {
            translate(-diff1, 0.0F);
        }
        if (diff2 > 0.0f) {
            translate(-diff2, 0.0F);
        }
        if (diff3 < 0.0F) {
            translate(0.0F, -diff3);
        }
        if (diff4 > 0.0F) {
            translate(0.0F, -diff4);
        }
    }

    // Side: 0 centered, 1 left, 2 right, 3 above, 4 below the given point.
    final Matrix positionOf(long point, int side) {
        Matrix matrix;
        (matrix = new Matrix()).translate(Float.intBitsToFloat((int) point),
                                          PackedPoint.unpackY(point));
        // Example: a 40x20 box at side 2 with padding 2 has an offset unit of 3, so the box's
        // top-left ends at (x+3, y-10). Side 0 would give (x-20, y-10).
        switch (side) {
            case 0:
                matrix.translate(-labelBox.getWidth() / 2.0F, -labelBox.getHeight() / 2.0F);
                break;

            case 1:
                matrix.translate(-(labelBox.getWidth() + getOffsetUnit()), -labelBox.getHeight() / 2.0F);
                break;

            case 2:
                matrix.translate(getOffsetUnit(), -labelBox.getHeight() / 2.0F);
                break;

            case 3:
                matrix.translate(-labelBox.getWidth() / 2.0F, -(labelBox.getHeight() + getOffsetUnit()));
                break;

            case 4:
                matrix.translate(-labelBox.getWidth() / 2.0F, getOffsetUnit());
                break;

            // An unknown side leaves the box's top-left on the point itself.
            default:
                break;
        }

        return matrix;
    }

    /**
     * Wraps the shift in a matrix so the shape transform and labelBox move together.
     */
    final void translate(float dx, float dy) {
        Matrix matrix;
        (matrix = new Matrix()).translate(dx, dy);
        moveBy(matrix);
    }

    /**
     * Creates the transform lazily. With no shape, nothing moves, and that includes labelBox.
     */
    private void moveBy(Matrix matrix) {
        if (shape != null) {
            if (shape.getTransform() == null) {
                shape.setTransform(new Matrix());
            }

            // The same matrix updates both the transform and the box, so later checks on labelBox
            // match where the shape is drawn.
            shape.getTransform().multiply(matrix);
            labelBox = matrix.transform(labelBox);
        }
    }

    static DataLabelLayout create(ChartContext2 owner, int index, ChartSeries series,
                                  Rect anchorBox, long startPos, long endPos,
                                  long leaderPos) throws Exception {
        // This point-style label has an explicit anchor box and no wedge angles.
        return createAt(owner, series, index, anchorBox, startPos, endPos, leaderPos, 0.0D, 0.0D);
    }

    static DataLabelLayout create(ChartContext2 owner, int index, ChartSeries series,
                                  TimedValue marker) throws Exception {
        // The marker time holds the packed centre and the value holds the marker size. Example:
        // size 6 at (50,80) gives the anchor box (47,77,6,6), and the start, end and leader
        // positions all sit at the centre.
        return createAt(owner, series, index,
                        new Rect(Float.intBitsToFloat((int) marker.getTime()) - marker.getValue() / 2.0F,
                                 PackedPoint.unpackY(marker.getTime()) - marker.getValue() / 2.0F,
                                 marker.getValue(), marker.getValue()),
                        marker.getTime(), marker.getTime(), marker.getTime(), 0.0D, 0.0D);
    }

    static DataLabelLayout createSector(ChartContext2 owner, int index, ChartSeries series,
                                        Rect bounds, Rect anchorBox, float offset, double startAngle,
                                        double sweepAngle) throws Exception {
        // When the slice's middle angle lies strictly between 0 and 180 degrees and the offset is
        // nonzero, the slice bounds are shifted by +offset in Y before the arcs are measured.
        // adjustForOffset later removes the same shift from the computed positions.
        double midAngle = MathUtil.normalizeDegrees(startAngle + sweepAngle / 2.0D);

        if (midAngle > 0.0D && midAngle < 180.0D && !MathUtil.isZero(offset)) {
            Matrix matrix;
            (matrix = new Matrix()).translate(0.0f, offset);
            bounds = matrix.transform(bounds);
        }

        ArcDescriptor arc;
        // The arc starts at startAngle and covers half the sweep, so its end lies at the slice's
        // middle angle. The start becomes startPos and the end becomes endPos.
        long l = (arc = new ArcDescriptor(bounds, startAngle, sweepAngle / 2.0D)).getStartPos();
        long l2 = arc.getEndPos();
        // With a non-empty anchor box, startPos is replaced by the mid-angle end point of an arc
        // on that box.
        if (!anchorBox.isEmpty()) {
            l = (arc = new ArcDescriptor(anchorBox, startAngle, sweepAngle / 2.0D)).getEndPos();
        }

        // The anchor passed on is the slice bounds adjusted by WedgeRenderer for the middle angle.
        // The leader position is zero, and the offset is kept for adjustForOffset.
        return createPositioned(owner, series, index, WedgeRenderer.adjustBounds(bounds, midAngle), l, l2, 0L,
                                startAngle, sweepAngle, offset);
    }

    static DataLabelLayout[] createAll(ChartContext2 owner, ChartSeries series, long[] points) throws Exception {
        // Without leader points, values or categories, the points, the series values and the
        // series categories are used.
        return createAll(owner, series, points, null, null, null);
    }

    static DataLabelLayout[] createAll(ChartContext2 owner, ChartSeries series, long[] points,
                                       long[] leaderPoints) throws Exception {
        return createAll(owner, series, points, leaderPoints, null, null);
    }

    static DataLabelLayout[] createAll(ChartContext2 owner, ChartSeries series,
                                       long[] points, long[] leaderPoints, DataPoint[] values,
                                       DataPoint[] categories) throws Exception {
        // There is one slot per point. A slot stays null when the value or category is missing or
        // when createAt returns null for the label.
        DataLabelLayout[] layouts = new DataLabelLayout[points.length];
        if (leaderPoints == null) {
            // Without separate leader points, each leader starts at the label point itself. When
            // leader points are given, the array must be at least as long as points.
            leaderPoints = points;
        }

        for (int i = 0; i < points.length; i++) {
            DataPoint value = (values == null) ? series.getValues().getAt(i) : values[i];
            DataPoint category = (categories == null) ? series.getCategories().getAt(i) : categories[i];
            if (value != null && category != null) {
                // Without explicit values the loop position is the label index. With explicit
                // values the data point's own index is used instead.
                layouts[i] = createAt(owner, series,
                                      (values == null) ? i : value.getIndex(),
                                      Rect.EMPTY, points[i], points[i], leaderPoints[i], 0.0D, 0.0D);
            }
        }

        return layouts;
    }

    private static DataLabelLayout createAt(ChartContext2 owner, ChartSeries series, int i,
                                            Rect anchorBox, long startPos, long endPos,
                                            long leaderPos, double startAngle, double sweepAngle) throws Exception {
        // Delegates with a label offset of zero, so adjustForOffset leaves positions unchanged.
        return createPositioned(owner, series, i, anchorBox, startPos, endPos, leaderPos, 0.0D, 0.0D, 0.0f);
    }

    private static DataLabelLayout createPositioned(ChartContext2 owner, ChartSeries series, int i,
                                                    Rect anchorBox, long startPos, long endPos,
                                                    long leaderPos, double startAngle, double sweepAngle,
                                                    float labelOffset) throws Exception {
        RenderContext3 renderContext;
        // Returns null when the end position lies outside the clip and the plot area flag is off.
        // A point inside the clip continues either way.
        if (!(renderContext = owner.getOwner()).isInClip(endPos) && !owner.getSource().getChartSpace()
                                                          .getPlotArea().isEnabled()
        ) {
            return null;
        }
        ChartDataLabel label;
        // Also returns null when no label applies to the point or when the label is hidden or not
        // visible.
        if ((label = findLabel(owner.getSource(), series, i)) == null || label.isHidden() || !label.isVisible()) {
            return null;
        }
        // The legend key is built before the text, because layoutLabel places it beside the text
        // it measures.
        LayoutSlot legendKey = label.getShowLegendKey() ?
                                    createLegendKey(series.getChart(), series, i, label, renderContext) :
                                    null;

        Canvas2 layoutResult;
        Rect shapeBounds;
        ShapeBuilder shapeBuilder = new ShapeBuilder();

        // Fixed-size label: the box size comes from the label's bounds resolved against the chart
        // area. The text is laid out to that width with the flag set to false.
        if (label.hasSize()) {
            Rect layoutWidth = ChartRenderUtil.computeBounds(new Rect(0L, renderContext.getPosition()),
                                                             label.getBounds(), renderContext);
            float padding = renderContext.getCursor().padding;
            layoutResult = layoutLabel(label, legendKey, renderContext, shapeBuilder,
                                       layoutWidth.getWidth(), false);

            // center the fixed-size box around the measured text
            Rect labelSize;
            float left =
                    (labelSize = shapeBuilder.boundsOf((Glyph2) layoutResult)).getX();
            // Example: a box width of 100 and text 60 wide at x=5 give left = 5 - 20 = -15, so the
            // text sits 20 units in from each side. The top is centred the same way.
            left -= (layoutWidth.getWidth() - labelSize.getWidth()) / 2.0F;
            float top = labelSize.getY();
            top -= (layoutWidth.getHeight() - labelSize.getHeight()) / 2.0F;
            shapeBounds = new Rect(left, top, layoutWidth.getWidth(), layoutWidth.getHeight());
            DefaultStyleSeries defaultStyle = renderContext.getCursor().getDefaultStyle();

            // The frame shape goes in at index 0, ahead of the text in the child list. It is built
            // from the box passed through padWidth with the negative padding.
            layoutResult.insertAt(0, LayoutResult.buildShape(LayoutResult.padWidth(shapeBounds, -padding),
                    renderContext, label.getExtensionList(), defaultStyle, true));
        } else {
            // Auto-size: the text may use the context width less the padding on both sides, and
            // the box is whatever the text measures.
            layoutResult = layoutLabel(label, legendKey, renderContext, shapeBuilder,
                                       renderContext.getWidth() - 2.0F * renderContext.getCursor().padding,
                                       true);

            shapeBounds = shapeBuilder.boundsOf((Glyph2) layoutResult);
        }

        // The transform is reset, and the shift below then moves the box's top-left to the origin
        // before placement by type.
        layoutResult.setTransform(new Matrix());
        DataLabelLayout layout;
        (layout = new DataLabelLayout(owner, label, series.getChart().getChartType(), layoutResult, shapeBounds,
                anchorBox, startPos, endPos, startAngle, sweepAngle)).leaderPos = leaderPos;
        layout.offset = labelOffset;
        // positionOf depends on the box starting at (0,0), since it offsets from the point only by
        // the box's width and height.
        layout.translate(-shapeBounds.getX(), -shapeBounds.getY());
        layout.layoutByType(owner.getSource());
        return layout;
    }

    private static Canvas2 layoutLabel(ChartDataLabel label, LayoutSlot legendKey, RenderContext3 renderContext,
                                       ShapeBuilder shapeBuilder, float width,
                                       boolean measurement) throws Exception {
        LayoutResult textLayout;

        // Each call builds a fresh canvas with an identity transform, holding the fitted text
        // path.
        Canvas2 layoutResult = new Canvas2();
        layoutResult.setTransform(new Matrix());

        textLayout = fitLabelText(label, renderContext, width, measurement);

        layoutResult.addShape(textLayout.getPath());
        Rect textBounds = shapeBuilder.boundsOf((Glyph2) textLayout.getPath());

        // This repeats the same check that decided whether createPositioned built legendKey, so a
        // null key never reaches attachLegendKey.
        if (label.getShowLegendKey()) {
            layoutResult = attachLegendKey(legendKey, renderContext, textLayout, layoutResult, textBounds.getY(),
                                           shapeBuilder);
        }

        return layoutResult;
    }

    // Puts the legend key left of the text and shifts the text to its right.
    private static Canvas2 attachLegendKey(LayoutSlot legendKey, RenderContext3 renderContext,
                                           LayoutResult textLayout, Canvas2 layoutResult,
                                           float textY, ShapeBuilder shapeBuilder) throws Exception {
        // The key's own bounds decide how far the text moves right.
        Rect legendBounds = shapeBuilder.boundsOf((Glyph2) legendKey.getContainer());

        // The text moves right by the key's right edge plus the padding, which leaves a gap
        // between the key and the text.
        textLayout.getPath().getTransform().translate(legendBounds.getRight() + renderContext.getCursor().padding, 0.0F);
        layoutResult.addShape(legendKey.getContainer());
        // The key's transform is replaced, so any earlier transform on its container is dropped.
        legendKey.getContainer().setTransform(new Matrix());
        // Example: with a key 12 high and the text top at 4, the key shifts down by 4 + 7.92 =
        // 11.92.
        float f = legendKey.getHeight() * 0.66F;
        legendKey.getContainer().getTransform().translate(0.0F, textY + f);
        return layoutResult;
    }

    private static ChartDataLabel findLabel(ChartGroup2 chartGroup, ChartSeries series, int index) {
        DataPoint dataPoint = series.getValues().getAt(index);
        boolean flag2 = isExcludedType(chartGroup);
        boolean flag3 = isExcludedType(chartGroup);
        // A NaN or #N/A value is allowed when isExcludedType holds, for pie-like groups and for
        // chart type code 2. Any other such point gets no label, and a null point never gets one.
        if (isMissingValue(dataPoint, flag2 || chartGroup.isPieLike() || chartGroup.getChartType() == 2)) {
            return null;
        }

        ChartDataLabel label = null;
        // The index is rebound to the point's position within the series, and the label lookups
        // below use that position rather than the caller's index.
        index = series.indexOfPoint(dataPoint);

        // Lookup order: a per-point series label, then the series template when it is dynamic,
        // then the group's per-point label, then the group template. When none applies, the result
        // is null.
        if (series.getDataLabels().hasLabelAt(index)) {
            label = series.getDataLabels().get(index);
        } else if (series.getDataLabels().isDynamic()) {
            label = new ChartDataLabel(series.getDataLabels().getTemplate(), series.getChart());
        } else if (chartGroup.getDataLabels().hasLabelAt(index)) {
            label = chartGroup.getDataLabels().get(index);
        } else if (chartGroup.getDataLabels().isDynamic()) {
            label = new ChartDataLabel(chartGroup.getDataLabels().getTemplate(), series.getChart());
        }

        if (label != null) {
            // The indices are stored first, because the error value is looked up through the point
            // index just set.
            label.setIndex(index);
            label.setPointIndex(dataPoint.getIndex());
            dataPoint = series.getErrorValues().getAt(label.getPointIndex());

            // A null error value always rejects the label. A NaN or #N/A error value rejects it
            // unless the chart type code is 10 and the group is not stacked.
            if (isMissingValue(dataPoint, flag3)) {
                return null;
            }

            // The text is refreshed only for labels that pass every check.
            label.updateText(series);
        }

        return label;
    }

    private static boolean isExcludedType(ChartGroup2 chartGroup) {
        // True only for chart type code 10 when the group is not stacked.
        switch (chartGroup.getChartType()) {
            case 10:
                return !ChartRenderUtil.isStackedChart(chartGroup);
            default:
                return false;
        }
    }

    private static boolean isMissingValue(DataPoint point, boolean allowMissing) {
        // Null always counts as missing. #N/A text or a NaN value counts as missing only when
        // allowMissing is false.
        if (point == null) {
            return true;
        }

        if ("#N/A".equals(point.getText()) || Double.isNaN(point.getValue())) {
            return !allowMissing;
        }

        return false;
    }

    private static LayoutResult fitLabelText(ChartDataLabel label, RenderContext3 renderContext, float width,
                                             boolean shouldGenerateBullets) throws Exception {
        Run2 formula;
        boolean flag = label.isTextValid();
        Paragraph2 paragraphProperties = resolveTextProperties(label);

        // Default run properties from the cursor are used only when the text is valid or the
        // formula sets a font size. Otherwise empty run properties go into the options.
        TextFitOptions options = new TextFitOptions(paragraphProperties,
                                label.getExtensionList(),
                                (flag || label.getFormula().hasFontSize()) ?
                                  renderContext.getCursor().getDefaults().getRunProperties() :
                                  new RunProperties2(),
                                renderContext.getCursor().getDefaults().getParagraphProperties(),
                                        renderContext.getCursor().getDefaultStyle(), width);

        // For valid text, the copied formula's content properties and each paragraph's run
        // properties are reset. Every style entry's layout is then refilled from the paragraph
        // formatting just reset, so the run styling comes from the fit options.
        if (flag && label.getFormula() != null && label.getFormula().getContent() != null) {
            (formula = label.getFormula().copy()).getContent().setProperties(new PropertySet2());
            for (ParagraphStyle paragraph : formula.getContent().getParagraphs()) {
                paragraph.getProperties().setProperties(new RunProperties2());
                for (StyleEntry entry : paragraph.getStyles()) {
                    entry.getLayout().copyFrom(paragraph.getProperties().getFormatting());
                }
            }
        } else {
            formula = label.getFormula();
        }

        return LayoutResult.fitText(formula, options, renderContext, shouldGenerateBullets);
    }

    private static Paragraph2 resolveTextProperties(ChartDataLabel label) {
        // When the label's own format defines indent properties, it is used as it is.
        if (label.getTextProperties().getFormat().hasIndentProperties()) {
            return label.getTextProperties();
        }

        // no own values set: use a copy with the defaults
        Paragraph2 textProperties;
        (textProperties = label.getTextProperties().deepCopy()).getFormat().setFirstLineIndent(38100);
        // In the copied properties, the spacing before and after is half the first-line indent and
        // half the line spacing.
        textProperties.getFormat().setSpacingBefore(19050);
        textProperties.getFormat().setLineSpacing(38100);
        textProperties.getFormat().setSpacingAfter(19050);
        return textProperties;
    }

    private static LayoutSlot createLegendKey(ChartGroup2 chartGroup, ChartSeries series, int index,
                                              ChartDataLabel label, RenderContext3 renderContext) throws Exception {
        // The point's own format is used only when both the chart space and this group hold
        // exactly one series. Otherwise the series' default point format is used.
        boolean flag = (chartGroup.getContext().getSeriesCollection().size() == 1 && chartGroup.getSeries().size() == 1);
        ChartDataPoint dataPoint = flag ?
                series.getPointByIndex(index) :
                series.getDefaultDataPoint();
        // The label's measured font height and its highlight colour value are passed on to the
        // legend slot.
        float f = NodeUtils.measureFontHeight(label.getTextProperties(), renderContext);
        double colorValue = label.getTextProperties().getFont().getHighlightColor().getValue();
        ChartLegend legend;
        // When a legend exists, its colour value replaces the label's. It comes from the legend
        // entry for this series, or from the legend's own layout properties when there is no
        // entry.
        if ((legend = chartGroup.getContext().getChartSpace().getChart().getPlotArea().getLegend()) != null) {
            ChartElementState entry;
            Paragraph2 paragraphProperties = ((entry = legend.getEntry(series.getIndex())) != null) ?
                    entry.getProperties() :
                    legend.getLayout();
            colorValue = paragraphProperties.getFont().getHighlightColor().getValue();
        }

        // these chart types use a key per data point instead of per series
        int keyIndex;
        switch (chartGroup.getChartType()) {
            case 4:
            case 7:
            case 8:
            case 9:
            case 12:
                // For these type codes the key follows the data point index. For every other code
                // it follows the series index.
                keyIndex = index;
                break;

            default:
                keyIndex = series.getIndex();
                break;
        }

        return NodeUtils.createLegendSlot(chartGroup, keyIndex, dataPoint, f, colorValue, renderContext);
    }

    private void layoutByType(ChartGroup2 chartGroup) throws Exception {
        // Type codes 0 and 1 default to position 3, codes 2 to 6 default to position 8, pie-like
        // codes use arc placement, codes 10 and 11 use bar rules, and code 15 uses the anchor box
        // sides. Any other code leaves the box at the origin.
        switch (chartGroup.getChartType()) {
            case 0:
            case 1:
                applyDefaultPosition(3);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                applyDefaultPosition(8);
                break;

            case 7:
            case 8:
            case 9:
            case 12:
                layoutPie(chartGroup);
                break;

            case 10:
            case 11:
                layoutAxisSeries((ChartAxisSeries) chartGroup);
                break;

            case 15:
                positionByLabelPosition();
                break;
        }

        // A label with explicit bounds is clamped and then shifted by the resolved bounds' X and
        // Y, on top of the placement by type.
        if (label.hasBounds()) {
            fitInsideBounds();
            Rect prev = new Rect(0L, owner.getOwner().getPosition());
            Bounds bounds = this.label.getBounds();
            prev = ChartRenderUtil.computeBounds(prev, bounds, this.owner.getOwner());
            translate(prev.getX(), prev.getY());
        }
    }

    private void applyDefaultPosition(int i) {
        int labelPosition = this.label.getLabelPosition();

        // A label position of 0 takes the given default, so with default 8 a position of 0 ends
        // right of startPos.
        if (labelPosition == 0) {
            labelPosition = i;
        }

        // Positions map to sides of startPos: 1 below, 3 centred, 6 left and 9 above. Any other
        // value puts the label on the right.
        switch (labelPosition) {
            case 1:
                applyPosition(this.startPos, 4);
                break;
            case 3:
                applyPosition(this.startPos, 0);
                break;
            case 6:
                applyPosition(this.startPos, 1);
                break;
            case 9:
                applyPosition(this.startPos, 3);
                break;
            default:
                applyPosition(this.startPos, 2); break;
        }
    }

    private void layoutAxisSeries(ChartAxisSeries series) {
        // Labels with bounds are treated as position 7. That reaches the default branch and also
        // turns off the overflow test.
        int labelPosition = this.label.hasBounds() ? 7 : this.label.getLabelPosition();
        // With direction 1, points use the anchor's horizontal centre and the Y of startPos or
        // endPos. With any other direction they use that position's X and the anchor's vertical
        // centre.
        boolean isHorizontal = (series.getDirection() == 1);
        boolean isStacked = (series.getGrouping() == 1 || series.getGrouping() == 2);
        long n;
        int side = 0;

        switch (labelPosition) {
            // Position 3 centres the label in the anchor box.
            case 3:
                n = PackedPoint.packFloats(this.anchorBox.getX() + this.anchorBox.getWidth() / 2.0F,
                                            this.anchorBox.getY() + this.anchorBox.getHeight() / 2.0F);
                side = 0;
                break;

            case 4:
                // Position 4 places the label at startPos, above or to the right, with the side
                // flipped for a negative extent.
                n = PackedPoint.packFloats(
                        isHorizontal ? this.anchorBox.getX() + this.anchorBox
                                .getWidth() / 2.0F :
                                Float.intBitsToFloat((int) this.startPos),
                        isHorizontal ? PackedPoint.unpackY(this.startPos) :
                                this.anchorBox.getY() + this.anchorBox
                                        .getHeight() / 2.0F);
                side = isHorizontal ? 3 : 2;
                side = flipSide(this.anchorBox, isHorizontal, side);
                break;

            case 5:
                // Position 5 places the label at endPos, below or to the left, with the side
                // flipped for a negative extent.
                n = PackedPoint.packFloats(
                        isHorizontal ? this.anchorBox.getX() + this.anchorBox.getWidth() / 2.0F : Float.intBitsToFloat((int) this.endPos),
                        isHorizontal ? PackedPoint.unpackY(this.endPos) : this.anchorBox.getY() + this.anchorBox
                                .getHeight() / 2.0F);
                side = isHorizontal ? 4 : 1;
                side = flipSide(this.anchorBox, isHorizontal, side);
                break;

            default:
                int n3;
                if (isHorizontal) {
                    // n3 is 1 when the extent along the bar direction is zero or positive.
                    n3 = (this.anchorBox.getHeight() >= 0.0f) ? 1 : 0;
                } else {
                    n3 = ((this.anchorBox.getWidth() >= 0.0f) ? 1 : 0);
                }
                // Stacked bars centre the label when the extent is non-negative or no bounds are
                // set. Otherwise the label goes past endPos, above or to the right, with the side
                // flipped for a negative extent.
                if (isStacked && (n3 != 0 || !this.label.hasBounds())) {
                    n = PackedPoint.packFloats(
                            this.anchorBox.getX() + this.anchorBox.getWidth() / 2.0f,
                            this.anchorBox.getY() + this.anchorBox.getHeight() / 2.0f);
                    side = 0;
                }
                else
                {
                    n = PackedPoint.packFloats(
                            isHorizontal ? this.anchorBox.getX() + this.anchorBox.getWidth() / 2.0F : Float.intBitsToFloat((int) this.endPos),
                            isHorizontal ? PackedPoint.unpackY(this.endPos) : this.anchorBox.getY() + this.anchorBox.getHeight() / 2.0F);
                    side = isHorizontal ? 3 : 2;
                    side = flipSide(this.anchorBox, isHorizontal, side);
                }
                break;
        }

        // label does not fit at the end: put it at the base of the bar instead
        if (overflows(n, side, isHorizontal, isStacked)) {
            if (isHorizontal) {
                // The fallback point sits on the anchor's bottom edge or left edge, and the sign
                // of the extent picks the side.
                n = PackedPoint.packFloats(Float.intBitsToFloat((int) n), this.anchorBox.getBottom());
                side = (this.anchorBox.getHeight() < 0.0f) ? 4 : 3;
            } else {
                n = PackedPoint.packFloats(this.anchorBox.getLeft(), PackedPoint.unpackY(n));
                side = (this.anchorBox.getWidth() < 0.0f) ? 1 : 2;
            }
        }

        applyPosition(n, side);
    }

    private boolean overflows(long n, int side, boolean horizontal, boolean isStacked) {
        // Stacked bars and position 7 never count as overflowing, so their placement is kept.
        if (isStacked) {
            return false;
        }

        if (this.label.getLabelPosition() == 7) {
            return false;
        }

        // A bar with zero extent along its direction always takes the fallback.
        if ((MathUtil.isZero(this.anchorBox.getHeight()) && horizontal) || (MathUtil.isZero(this.anchorBox.getWidth()) && !horizontal)) {
            return true;
        }

        // The label is placed tentatively here without moving it. The test only maps a copy of
        // labelBox.
        Matrix matrix = positionOf(n, side);
        Rect prev = matrix.transform(this.labelBox);
        Rect prev3;

        // A label that lies fully outside the anchor counts as fitting.
        if ((prev3 = Rect.intersect(this.anchorBox, prev)).isEmpty()) {
            return false;
        }

        if (horizontal) {
            // Example: a 20-high label that overlaps the bar over only 12 units of its height
            // returns true with direction 1. With any other direction, the width is compared
            // instead.
            if (prev3.getHeight() < prev.getHeight()) {
                return true;
            }

            return false;
        }

        if (prev3.getWidth() < prev.getWidth()) {
            return true;
        }

        return false;
    }

    // Mirrors the side for bars with a negative extent.
    private static int flipSide(Rect anchor, boolean isHorizontal, int side) {
        // Only sides 1 to 4 are swapped, left with right and above with below. Side 0 stays
        // centred.
        if ((isHorizontal && anchor.getHeight() < 0.0F) || (!isHorizontal && anchor.getWidth() < 0.0F)) {
            switch (side) {
                case 1:
                    return 2;
                case 2:
                    return 1;
                case 3:
                    return 4;
                case 4:
                    return 3;
            }
        }
        return side;
    }

    private void positionByLabelPosition() {
        long n;
        int n4;
        // Position 1 goes below the bottom centre, 6 left of the left middle, 8 right of the right
        // middle and 9 above the top centre. Any other position is centred in the anchor box.
        switch (this.label.getLabelPosition()) {
            case 1:
                n = PackedPoint.packFloats(
                    this.anchorBox.getX() + this.anchorBox.getWidth() / 2.0F,
                    this.anchorBox.getBottom());
                n4 = 4;
                break;

            case 6:
                n = PackedPoint.packFloats(this.anchorBox.getX(),
                    this.anchorBox.getY() + this.anchorBox.getHeight() / 2.0F);
                n4 = 1;
                break;

            case 8:
                n = PackedPoint.packFloats(this.anchorBox.getRight(),
                        this.anchorBox.getY() + this.anchorBox.getHeight() / 2.0F);
                n4 = 2;
                break;

            case 9:
                n = PackedPoint.packFloats(
                this.anchorBox.getX() + this.anchorBox.getWidth() / 2.0F, this.anchorBox.getY());
                n4 = 3;
                break;

            default:
                n = PackedPoint.packFloats(this.anchorBox.getX() + this.anchorBox.getWidth() / 2.0F,
                    this.anchorBox.getY() + this.anchorBox.getHeight() / 2.0F);
                n4 = 0;
                break;
        }

        applyPosition(n, n4);
    }

    private void layoutPie(ChartGroup2 chartGroup) {
        long n;
        boolean isDoughnut = chartGroup.getChartType() == 9;
        // A dynamic label goes to the midpoint for type code 9 and to the inside end for other
        // pie-like codes.
        if (this.label.isDynamic()) {
            n = isDoughnut ? bestFitCenter() : insideEndPosition();
        } else {
            int n2;
            // A fixed label with type code 9 is forced to position 3. Position 5 is outside end, 7
            // is inside end, and any other position uses the best-fit search after logging a
            // warning.
            switch (n2 = isDoughnut ? 3 : this.label.getLabelPosition()) {
                case 3:
                    n = bestFitCenter();
                    break;

                case 5:
                    n = outsideEndPosition();
                    break;

                case 7:
                    n = insideEndPosition();
                    break;

                default:
                    this.owner.getOwner().getSettings().getLogger().warning(2, 2, "Best Fit position of data labels is not fully supported, labels might be rendered on incorrect positions.");
                    n = bestFitPosition();
                    break;
            }
        }
        // The box is always centred on the chosen point.
        applyPosition(n, 0);
    }

    final void drawLeaderLines() throws Exception {
        // Leader lines must be enabled on the label first.
        if (!this.label.getShowLeaderLines()) {
            return;
        }

        // Without explicit bounds, a leader also needs a pie-like type code and leader lines
        // switched on through setShowLeaderLines.
        if (!this.label.hasBounds() && (!this.isLeaderCapable() || !this.showLeaderLines)) {
            return;
        }

        // A label touching its anchor in a stacked chart gets no leader.
        if (this.overlapsAnchor() && ChartRenderUtil.isStackedChart(this.owner.getSource())) {
            return;
        }

        // The box is clamped before drawing, so the leader ends where the label finally sits.
        this.fitInsideBounds();
        NodeUtils.drawLeader(this);
    }

    private boolean overlapsAnchor() {
        float padding = this.owner.getOwner().getCursor().padding;

        // Edges count as inclusive, and the horizontal test is widened by the padding. A label 2
        // units left of the anchor with padding 3 still counts as overlapping.
        if (this.labelBox.getBottom() >= this.anchorBox.getTop() &&
            this.labelBox.getTop() <= this.anchorBox.getBottom() &&
            this.labelBox.getRight() + padding >= this.anchorBox.getLeft() &&
            this.labelBox.getLeft() - padding <= this.anchorBox.getRight()
        ) {
            return true;
        }

        return false;
    }

    private long bestFitCenter() {
        // Midpoint of startPos and endPos, then adjusted for the offset. Example: (10,20) and
        // (30,40) give (20,30).
        return this.adjustForOffset(PackedPoint.packFloats(
                (Float.intBitsToFloat((int) this.startPos) + Float
                        .intBitsToFloat((int) this.endPos)) / 2.0F,
                (PackedPoint.unpackY(this.startPos) + PackedPoint
                        .unpackY(this.endPos)) / 2.0F));
    }

    private long outsideEndPosition() {
        // For type code 12 with finite angles, the label centre sits half the label height below
        // startPos in Y.
        if (MathUtil.isFinite(this.startAngle) && MathUtil.isFinite(this.sweepAngle) && this.labelType == 12) {
            return PackedPoint.packFloats(Float.intBitsToFloat((int) this.startPos), PackedPoint.unpackY(this.startPos) + this.labelBox.getHeight() / 2.0f);
        }

        // The anchor is shrunk by half the label size on each side. A label centred on the
        // mid-angle point of this smaller box then reaches the anchor's edge rather than passing
        // it along each axis.
        Rect prev = new Rect(this.anchorBox.getX() + this.labelBox.getWidth() / 2.0F,
                             this.anchorBox.getY() + this.labelBox.getHeight() / 2.0F,
                             this.anchorBox.getWidth() - this.labelBox.getWidth(),
                             this.anchorBox.getHeight() - this.labelBox.getHeight());

        return this.adjustForOffset((new ArcDescriptor(prev,
                                                        0.0D, this.getMidAngle())).getEndPos());
    }

    private long insideEndPosition() {
        // The anchor is grown by the offset unit on every side before the mid-angle point is
        // taken, which leaves a gap.
        Rect prev = new Rect(this.anchorBox.getX() - this.getOffsetUnit(),
                             this.anchorBox.getY() - this.getOffsetUnit(),
                             this.anchorBox.getWidth() + 2.0F * this.getOffsetUnit(),
                             this.anchorBox.getHeight() + 2.0F * this.getOffsetUnit());

        long n;
        float n2 = 0.0f;
        float n3 = 0.0f;
        n = new ArcDescriptor(prev, 0.0D, this.getMidAngle()).getEndPos();
        double normalizeDegrees;
        // The shift depends on the middle angle plus 90. Example: a middle angle of 0 gives 90, so
        // X moves by +w/2 and Y stays unchanged. At exactly 0 or 180, X is not shifted.
        if ((normalizeDegrees = MathUtil.normalizeDegrees(this.getMidAngle() + 90.0)) > 0.0D && normalizeDegrees < 180.0D) {
            n2 = this.labelBox.getWidth() / 2.0f;
        } else if (normalizeDegrees > 180.0D && normalizeDegrees < 360.0D) {
            n2 = -this.labelBox.getWidth() / 2.0f;
        }
        if ((normalizeDegrees >= 0.0D && normalizeDegrees < 90.0D) || (normalizeDegrees > 270.0D && normalizeDegrees <= 360.0D)) {
            n3 = -this.labelBox.getHeight() / 2.0f;
        } else if (normalizeDegrees > 90.0D && normalizeDegrees < 270.0D) {
            n3 = this.labelBox.getHeight() / 2.0f;
        }
        return PackedPoint.packFloats(Float.intBitsToFloat((int) n) + n2, PackedPoint.unpackY(n) + n3);
    }

    private long bestFitPosition() {
        RefPointF position = new RefPointF(0L);
        RefPointF leaderEnd = new RefPointF(0L);
        // When LabelFit reports failure, its leader end point becomes the position and leaderFlag
        // is set, with no offset adjustment. On success, the position it found is adjusted for the
        // offset.
        boolean overlap = !LabelFit.tryPlace(this, position, leaderEnd);
        final long n = position.get();
        final long n2 = leaderEnd.get();
        if (overlap) {
            this.leaderFlag = true;
            return n2;
        }
        return this.adjustForOffset(n);
    }

    private long adjustForOffset(long point) {
        double normalizeDegrees;
        // The same middle-angle test as createSector removes the +offset Y shift that createSector
        // applied to those slices.
        if ((normalizeDegrees = MathUtil.normalizeDegrees(this.startAngle + this.sweepAngle / 2.0)) > 0.0D && normalizeDegrees < 180.0D && !MathUtil.isZero(this.offset)) {
            Matrix matrix;
            (matrix = new Matrix()).translate(0.0f, -this.offset);
            point = matrix.transformPacked(point);
        }
        return point;
    }

    private void applyPosition(long point, int side) {
        // Unlike moveBy, this has no null checks. createPositioned sets the transform before any
        // placement reaches here.
        Matrix matrix = this.positionOf(point, side);
        this.shape.getTransform().multiply(matrix);
        this.labelBox = matrix.transform(this.labelBox);
    }

    final void setShowLeaderLines(boolean showLeaderLines) {
        this.showLeaderLines = showLeaderLines;
    }

    final float getOffsetUnit() {
        // The gap between a label and its point is 1.5 times the cursor padding, so a padding of 4
        // gives 6.
        return 1.5F * this.owner.getOwner().getCursor().padding;
    }

    final float getHalfWidth() {
        return this.anchorBox.getWidth() / 2.0f;
    }

    final float getHalfHeight() {
        return this.anchorBox.getHeight() / 2.0f;
    }

    final long getStartPos() {
        // Packs the anchor rectangle through CollectionUtil. The startPos field itself is returned
        // by getStartPosValue.
        return CollectionUtil.packRect(this.anchorBox);
    }

    final Rect getAnchorBox() {
        return this.anchorBox;
    }

    final Rect getLabelBox() {
        return this.labelBox;
    }

    final double getStartAngle() {
        return this.startAngle;
    }

    final double getSweepAngle() {
        return this.sweepAngle;
    }

    final double getMidAngle() {
        // Computed from the angles and the anchor box and then cached. A NaN result is recomputed
        // on every call.
        if (Double.isNaN(this.midAngle)) {
            this.midAngle = WedgeRenderer.medianAngle(this.startAngle, this.sweepAngle, this.anchorBox);
        }
        return this.midAngle;
    }

    final boolean isLeaderFlag() {
        return this.leaderFlag;
    }

    final RenderContext3 getOwner() {
        return this.owner.getOwner();
    }

    final ChartDataLabel getLabel() {
        return this.label;
    }

    final int getLabelType() {
        return this.labelType;
    }

    private boolean isLeaderCapable() {
        // Only type codes 7, 8, 9 and 12 may get leader lines without explicit bounds.
        switch (this.labelType) {
            case 7:
            case 8:
            case 9:
            case 12: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    final long getStartPosValue() {
        return this.startPos;
    }

    final long getEndPos() {
        return this.endPos;
    }

    final long getLeaderPos() {
        return this.leaderPos;
    }

    private ChartContext2 owner;
    private Canvas2 shape;
    private ChartDataLabel label;
    /**
     * Current label rectangle in the coordinates the shape transform maps into. Every placement
     * maps it with the same matrix as the shape.
     */
    private Rect labelBox;
    /**
     * Rectangle the label is placed against: a bar, a marker box, adjusted slice bounds, or
     * Rect.EMPTY for plain points.
     */
    private Rect anchorBox;
    /**
     * Packed points whose low 32 bits hold X as float bits, with Y read through unpackY.
     */
    private long startPos = 0L;
    private long endPos = 0L;
    private long leaderPos = 0L;
    private double startAngle;
    private double sweepAngle;
    /**
     * Chart type code of the series' chart, used for the leader check and the outside-end rule.
     */
    private int labelType;
    /**
     * Y shift that createSector applied to slice bounds; adjustForOffset subtracts it from the
     * computed positions.
     */
    private float offset;
    private boolean showLeaderLines;
    /**
     * Set when the best-fit search fails and the leader end becomes the label position.
     */
    private boolean leaderFlag;
}
