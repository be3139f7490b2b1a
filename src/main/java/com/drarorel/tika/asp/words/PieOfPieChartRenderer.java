/*
 * Renders a pie whose small points move into a secondary plot. renderSeries runs a fixed sequence.
 * splitPoints divides the valid points into main and split sets. computeLayout sizes and places
 * both plots. drawExplodedPoints draws the main slices from a start angle taken from the aggregate
 * slice. The secondary plot is drawn as slices or stacked bars. drawConnectors joins the two
 * plots. The settings field, the source group cast once in the constructor, supplies the split
 * rule, sizes, gap and connector format, and every shape goes into the context slot pushed at the
 * start.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;
import com.drarorel.tika.asp.words.ref.RefPointF;
import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Draws a main pie plus a secondary plot of split-off points, joined by two connector lines. The
 * secondary plot is a second pie when the split layout is 1 and a stacked bar otherwise.
 */
final class PieOfPieChartRenderer extends PieChartRenderer {

    public PieOfPieChartRenderer(ChartGroupBase source) {
        super(source);
        // The cast requires the source to be an OfPieChartGroup; any other group throws
        // ClassCastException here, before anything is drawn.
        settings = (OfPieChartGroup)source;
    }

    @Override
    protected final void renderSeries(ChartPlane initLayout, ChartBuildContext context) throws Exception {
        // Slot 4 of the context becomes current, so every shape appended below lands there; both
        // return paths pop it again.
        context.push(context.getSlot(4));

        // Without a series nothing is drawn, but the pop still runs, so the context stays
        // balanced.
        if (getSeries() == null) { context.pop(); return; }

        // Only valid points take part, and each keeps its own index, which later finds its data
        // point and label.
        ChartValuePoint[] fps = getSeries().getCategorySource().getValidPoints();
        Ref<ChartValuePoint[]> mainPieValues = new Ref<ChartValuePoint[]>(null);
        Ref<ChartValuePoint[]> secondPieValues = new Ref<ChartValuePoint[]>(null);
        // The main pie receives the points that are not split plus one trailing aggregate entry
        // that stands for all split points.
        splitPoints(fps, mainPieValues, secondPieValues);

        Ref<RectF> mainPieLayout = new Ref<RectF>(null);
        Ref<RectF> splitPieLayout = new Ref<RectF>(null);
        // Both rectangles come back through the refs and are used unchanged by all the drawing
        // below.
        computeLayout(initLayout, mainPieLayout, splitPieLayout);

        // One series renderer draws the slices of both pies.
        PieSeriesRenderer renderer = new PieSeriesRenderer(getSeries(), context);
        // Half the sweep of the last main entry, which is the aggregate. If the sweeps add to 360,
        // a 60-degree aggregate starts the pie at 30, so that slice spans 330 to 390 and is
        // centred on 0.
        double firstAngle = computeCenter(mainPieValues.get(), mainPieLayout.get());
        drawExplodedPoints(mainPieValues.get(), mainPieLayout.get(), firstAngle, initLayout, renderer);

        // Both pies start at the same angle; the bar ignores it.
        if (isDoubleSided())
            drawExplodedPoints(secondPieValues.get(), splitPieLayout.get(), firstAngle, initLayout, renderer);
        else
            drawBars(secondPieValues.get(), splitPieLayout.get(), context);

        // Connectors are appended after both plots, into the same slot.
        drawConnectors(firstAngle, mainPieLayout.get(), splitPieLayout.get(), context);

        context.pop();
    }

    private void drawConnectors(double firstAngle, RectF mainPieLayout, RectF splitPieLayout,
            ChartBuildContext context) throws Exception {
        long sourceEndpoint1, sourceEndpoint2;
        long targetEndpoint1, targetEndpoint2;
        // Below 90 the aggregate slice covers less than 180 degrees, so the connectors start at
        // its arc ends, -firstAngle and +firstAngle. Otherwise they run from the smaller plot to
        // tangent points on the larger one.
        if (firstAngle < 90.0) {
            // Example: firstAngle 30 gives an arc that starts at -30 and sweeps 60, ending at +30.
            Arc arc = new Arc(mainPieLayout, -firstAngle, 2.0 * firstAngle);
            sourceEndpoint1 = arc.getStartPoint();
            sourceEndpoint2 = arc.getEndPoint();
            if (isDoubleSided()) {
                RefPointF targetEndpoint1Ref = new RefPointF(0L);
                RefPointF targetEndpoint2Ref = new RefPointF(0L);
                // Tangent points are found on the second pie as seen from the two arc ends of the
                // main pie.
                computeEndpoints(splitPieLayout, sourceEndpoint1, sourceEndpoint2, targetEndpoint1Ref, targetEndpoint2Ref);
                targetEndpoint1 = targetEndpoint1Ref.get();
                targetEndpoint2 = targetEndpoint2Ref.get();
            } else {
                // For a bar, the targets are its left top and left bottom corners.
                targetEndpoint1 = FixedPoint.pack(splitPieLayout.getLeft(), splitPieLayout.getTop());
                targetEndpoint2 = FixedPoint.pack(splitPieLayout.getLeft(), splitPieLayout.getBottom());
            }
        } else if (isDoubleSided()) {
            // When the heights are equal, the main pie counts as the small layout and the second
            // pie as the big one.
            RectF smallLayout = mainPieLayout.getHeight() > splitPieLayout.getHeight() ? splitPieLayout : mainPieLayout;
            RectF bigLayout = mainPieLayout.getHeight() > splitPieLayout.getHeight() ? mainPieLayout : splitPieLayout;
            sourceEndpoint1 = FixedPoint.pack((smallLayout.getLeft() + smallLayout.getRight()) / 2, smallLayout.getTop());
            sourceEndpoint2 = FixedPoint.pack((smallLayout.getLeft() + smallLayout.getRight()) / 2, smallLayout.getBottom());
            RefPointF targetEndpoint1Ref = new RefPointF(0L);
            RefPointF targetEndpoint2Ref = new RefPointF(0L);
            computeEndpoints(bigLayout, sourceEndpoint1, sourceEndpoint2, targetEndpoint1Ref, targetEndpoint2Ref);
            targetEndpoint1 = targetEndpoint1Ref.get();
            targetEndpoint2 = targetEndpoint2Ref.get();
        } else {
            // The sources are the bar's left top and left bottom corners, the same corners used as
            // targets in the small-angle case.
            sourceEndpoint1 = FixedPoint.pack(splitPieLayout.getLeft(), splitPieLayout.getTop());
            sourceEndpoint2 = FixedPoint.pack(splitPieLayout.getLeft(), splitPieLayout.getBottom());
            // A taller main pie gets tangent targets. Otherwise the lines end at the top and
            // bottom of its vertical centre line.
            if (mainPieLayout.getHeight() > splitPieLayout.getHeight()) {
                RefPointF targetEndpoint1Ref = new RefPointF(0L);
                RefPointF targetEndpoint2Ref = new RefPointF(0L);
                computeEndpoints(mainPieLayout, sourceEndpoint1, sourceEndpoint2, targetEndpoint1Ref, targetEndpoint2Ref);
                targetEndpoint1 = targetEndpoint1Ref.get();
                targetEndpoint2 = targetEndpoint2Ref.get();
            } else {
                targetEndpoint1 = FixedPoint.pack((mainPieLayout.getLeft() + mainPieLayout.getRight()) / 2, mainPieLayout.getTop());
                targetEndpoint2 = FixedPoint.pack((mainPieLayout.getLeft() + mainPieLayout.getRight()) / 2, mainPieLayout.getBottom());
            }
        }

        // Each source joins the target with the same number.
        drawLine(sourceEndpoint1, targetEndpoint1, context);
        drawLine(sourceEndpoint2, targetEndpoint2, context);
    }

    /**
     * Finds where lines from two outside points touch the circle of radius width/2 centred in
     * layout. The low 32 bits of a packed point hold the X float bits.
     */
    private static void computeEndpoints(RectF layout, long point1, long point2,
            RefPointF newPoint1, RefPointF newPoint2) {
        // X is taken from the low 32 bits by hand and Y through FixedPoint.getY, both as floats.
        long center = FixedPoint.pack((layout.getLeft() + layout.getRight()) / 2, (layout.getTop() + layout.getBottom()) / 2);
        double linkSegment = java.lang.Math.sqrt(java.lang.Math.pow(Float.intBitsToFloat((int)point1) - Float.intBitsToFloat((int)center),
                2) + java.lang.Math.pow(FixedPoint.getY(point1) - FixedPoint.getY(center), 2));
        // By Pythagoras the tangent length is sqrt(d² − r²); for example d 5 and r 3 give 4.
        // Circling the point with that radius meets the pie circle exactly at the tangent points.
        double tangentSegment = java.lang.Math.sqrt(java.lang.Math.pow(linkSegment, 2) - java.lang.Math.pow(layout.getWidth() / 2, 2));

        // Both points must lie outside the circle: for a point inside, d² − r² is negative and the
        // root is NaN. Example: point1 at 10 from the centre with width 6 gives r 3 and a tangent
        // length of about 9.54.
        long[] tangent1Points = intersectCircle(point1, tangentSegment, center, layout.getWidth() / 2);
        // tangentSegment was measured from point1, so this is right only when point2 is the same
        // distance from the centre.
        long[] tangent2Points = intersectCircle(point2, tangentSegment, center, layout.getWidth() / 2);

        // point1 takes the upper touch point (smaller Y) and point2 the lower one.
        newPoint1.set(FixedPoint.getY(tangent1Points[0]) < FixedPoint.getY(tangent1Points[1]) ? tangent1Points[0] : tangent1Points[1]);
        newPoint2.set(FixedPoint.getY(tangent2Points[0]) > FixedPoint.getY(tangent2Points[1]) ? tangent2Points[0] : tangent2Points[1]);
    }

    private void drawLine(long start, long end, ChartBuildContext context) throws Exception {
        ShapeNode shape = ShapeNode.ofRange(start, end);
        // Both connectors use the series lines format.
        AxisFormats.applyAxisStroke(shape, settings.getSeriesLinesFormat(), null, context.getMetrics().getLineOptions(), 0);
        // The line goes into whichever slot is current, which renderSeries set to slot 4.
        context.current().append(shape);
    }

    private void computeLayout(ChartPlane initLayout, Ref<RectF> mainPieLayout, Ref<RectF> splitPieLayout) throws Exception {
        // Example: explosion 100, second pie size 75% and gap 100% give splitSize 75 and gapSize 100.
        // The total width is then 200+150+100=450, and a 360-wide root scales everything by 0.8.
        float explosion = applyExplosion(initLayout.getPadding());
        float splitSize = explosion * (settings.getSecondPieSize() / 100.0F);
        float gapSize = explosion * (settings.getGapPercent() / 100.0F);
        // A bar's split size is halved.
        if (! isDoubleSided()) splitSize /= 2;

        // For a bar with the example settings, splitSize is 37.5 and the width is 200+75+100=375,
        // and the height check by itself shrinks the layout only when the root is under 150 tall.
        float halfPieWidth = explosion * 2 + splitSize * 2 + gapSize;
        float scale = initLayout.getRoot().getWidth() / halfPieWidth;
        // A bar's height of four split sizes must also fit the root height.
        if (! isDoubleSided()) scale = Math.min(scale, initLayout.getRoot().getHeight() / (splitSize * 4));

        // Layouts are only shrunk to fit, never enlarged.
        if (scale < 1) {
            // gapSize is left unscaled because it is not read again; halfPieWidth is scaled so
            // that centring uses the shrunk width.
            explosion *= scale;
            splitSize *= scale;
            halfPieWidth *= scale;
        }

        // Only the Y of the range limit is used; both X positions come from the root width.
        long center = initLayout.getRangeLimit();
        // The main centre sits one radius in from the group's left edge and the secondary centre
        // sits gapSize2 in from its right edge. The group is centred horizontally, and both
        // centres share the Y of the range limit.
        float gapSize2 = isDoubleSided()? splitSize : splitSize * 2;
        // Example: a root width of 360 in the scaled double-sided case gives explosion 80,
        // splitSize 60 and width 360, so the main centre X is 0+80=80 and the second centre X is
        // 360-60=300.
        long mainPieCenter = FixedPoint.pack((initLayout.getRoot().getWidth() - halfPieWidth) / 2 + explosion,
                FixedPoint.getY(center));
        long splitPieCenter = FixedPoint.pack((initLayout.getRoot().getWidth() + halfPieWidth) / 2 - gapSize2,
                FixedPoint.getY(center));
        mainPieLayout.set(createLayout(mainPieCenter, explosion));
        splitPieLayout.set(createRect(splitPieCenter, gapSize2, splitSize));
    }

    /**
     * Example: with 5 values and 2 split, the main array holds 3 values plus an aggregate with
     * index 5, and the split array holds 2 values. When nothing is split, the main array holds
     * every value and the split array holds one zero placeholder.
     */
    private void splitPoints(ChartValuePoint[] values, Ref<ChartValuePoint[]> mainPieValues, Ref<ChartValuePoint[]> splitPieValues) {
        int newSeriesItemsCount = 0;
        // The total covers every non-blank value, so percentage splitting compares each point
        // against the whole series, not against the main pie.
        double total = sumValues(values);
        // isSplitPoint is called again in the fill loop below, so it must give the same answer
        // both times or the array sizes will be wrong.
        for (int pass = 0; pass < values.length; pass++)
            if (isSplitPoint(values, pass, total))
                newSeriesItemsCount++;
        if (newSeriesItemsCount == 0) {
            // With nothing split there is no aggregate slot, so computeCenter later centres the
            // last real point instead.
            mainPieValues.set(new ChartValuePoint[values.length]);
            splitPieValues.set(new ChartValuePoint[1]);
        }
        else {
            // The extra slot holds the aggregate. The fill loop reaches only the first length-1
            // slots, and the last one is written after the loop.
            mainPieValues.set(new ChartValuePoint[values.length - newSeriesItemsCount + 1]);
            splitPieValues.set(new ChartValuePoint[newSeriesItemsCount]);
        }
        int mainIdx = 0;
        int splitIdx = 0;
        for (int pass = 0; pass < values.length; pass++)
            if (isSplitPoint(values, pass, total)) {
                splitPieValues.get()[splitIdx] = values[pass];
                splitIdx++;
            } else {
                mainPieValues.get()[mainIdx] = values[pass];
                mainIdx++;
            }

        if (newSeriesItemsCount == 0) {
            // The placeholder takes index values.length, the same index the aggregate gets when
            // points are split.
            splitPieValues.get()[0] = new NumberFormatValue(values.length, 0, null);
            return;
        }

        // The aggregate value is the sum of the split values with blanks skipped, so its slice
        // matches the total of the secondary plot.
        mainPieValues.get()[mainPieValues.get().length - 1] =
                new NumberFormatValue(values.length, sumValues(splitPieValues.get()), null);
    }

    private boolean isSplitPoint(ChartValuePoint[] values, int index, double total) {
        // Any splitBy value other than 1, 2 and 4 falls through to the position rule.
        switch (settings.getSplitBy()) {
            // Listed point indices.
            case 1:
                // This compares the point's own index, not its position in values.
                return ArrayUtils.contains(settings.getSplitIndices(), values[index].getIndex());

            // Share of the total, in percent, below the threshold.
            case 2:
                // A zero total makes the share NaN or infinite, so zero and positive values are
                // not split.
                return values[index].getValue() / total * 100.0 < settings.getSplitThreshold();

            // Value below the threshold.
            case 4:
                // A NaN threshold makes this comparison and the one in case 2 false, so those
                // rules split nothing, while the position rule reads NaN as its default count.
                return values[index].getValue() < settings.getSplitThreshold();
            // The last points of the series.
            default:
                // Splits the last getSplitCount values. A count at or above the length splits
                // every point.
                return index >= values.length - getSplitCount(values.length);
        }
    }

    /**
     * With 5 values and the default count 2, indices 3 and 4 are split; a count of 0 or less
     * splits none.
     */
    private int getSplitCount(int numOfValues) {
        // A NaN threshold means the default count: 2 when there are more than 3 values, otherwise
        // 1. Any other threshold is truncated, so 3.7 splits 3 points.
        if (Double.isNaN(settings.getSplitThreshold()))
            return numOfValues > 3 ? 2 : 1;
        else
            return (int)settings.getSplitThreshold();
    }

    private void drawExplodedPoints(ChartValuePoint[] values, RectF layout, double startAngle,
            ChartPlane initLayout, PieSeriesRenderer renderer) throws Exception {

        // Only the main set can be empty, which happens when the series has no valid points;
        // splitPoints always gives the split set at least one entry.
        if (values.length == 0) return;

        float radius = layout.getWidth() / 2;
        double total = sumValues(values);
        // Labels read from a copy of the series that holds only these values, including the
        // aggregate.
        ChartSeries labelsOnlySeries = createSeries(values);
        double currentAngle = startAngle;
        // computeAngles also receives the layout. Its sweeps are added one by one to currentAngle,
        // so each slice starts where the last one ended.
        double[] sweepAngles = computeAngles(startAngle, values, total, layout);
        for (int i = 0; i < sweepAngles.length; i++) {
            int valIndex = values[i].getIndex();
            ChartDataPoint dp = getSeries().getDataPointByIndex(valIndex);
            // Each slice is offset by its own data point's explosion, and the label anchor follows
            // the moved slice.
            Transform tm = createSlice(currentAngle, sweepAngles[i], radius, dp.getExplosion(), initLayout);
            RectF slice = tm.transformRect(layout);
            // A zero sweep draws no arc but still gets a label.
            if (! DoubleUtil.isZero(sweepAngles[i]))
                renderer.drawArc(currentAngle, sweepAngles[i], slice, RectF.EMPTY, valIndex);

            // A zero-size label anchor at the slice centre.
            RectF labelTextRect = new RectF(NodeUtils.getCenter(slice), 0L);
            addItem(DataLabelLayout.createRotated(getContext(), valIndex, labelsOnlySeries,
                    slice, labelTextRect, 0, currentAngle, sweepAngles[i]));

            currentAngle += sweepAngles[i];
        }
    }

    private ChartSeries createSeries(ChartValuePoint[] values) {
        // The deep copy keeps the series formatting; only its data caches are replaced below.
        ChartSeries result = getSeries().deepCopy();

        // Fresh caches drop the copied data, so only the given points remain; both are built from
        // the state of the original format source data.
        result.getFormatSource().setData(
                new ChartValueCache(getSeries().getFormatSource().getData().getState(), false));
        result.getCategorySource().setData(
                new ChartValueCache(getSeries().getFormatSource().getData().getState(), false));

        int maxIndex = 0;
        for (ChartValuePoint value : values) {
            result.getFormatSource().getData().addPoint(value);
            result.getCategorySource().getData().addPoint(value);
            maxIndex = Math.max(maxIndex, value.getIndex());
        }

        // Count is the largest index plus one, so every index up to the aggregate's index
        // (values.length) can be addressed.
        result.getCategorySource().getData().setLength(maxIndex + 1);
        result.getFormatSource().getData().setLength(maxIndex + 1);

        return result;
    }

    /**
     * Stacks one rectangle per value from the layout top downward, with height in proportion to
     * value/total. A height of 200 with values 30 and 10 gives 150 and 50, and blank values get
     * zero height.
     */
    private void drawBars(ChartValuePoint[] values, RectF layout, ChartBuildContext context) throws Exception {
        double total = sumValues(values);
        float[] sizes = new float[values.length];
        // A total of 0 makes this scale infinite, and each height then comes out NaN or infinite.
        double scale = layout.getHeight() / total;
        for (int pass = 0; pass < values.length; pass++)
            sizes[pass] = (float)((ChartValuePoint.isNaNPoint(values[pass])
                    ? 0 : values[pass].getValue()) * scale);

        float currentY = layout.getTop();
        for (int pass = 0; pass < sizes.length; pass++) {
            int valIndex = values[pass].getIndex();
            ChartDataPoint dp = getSeries().getDataPointByIndex(valIndex);
            // The rectangle spans from currentY to currentY plus this size, across the full layout
            // width.
            RectF rect = RectF.fromLTRB(layout.getLeft(), currentY, layout.getRight(), currentY + sizes[pass]);
            ShapeNode shape = ShapeNode.ofRectangle(rect);
            // Each bar takes its fill from its own data point's effects.
            AxisFormats.applyPointEffects(shape, context.current(), dp, context.getMetrics().getShapeOptions(), valIndex);

            long labelPoint = NodeUtils.getCenter(rect);
            // The label is anchored on the vertical centre line, between the bottom and top edges
            // of the rectangle.
            addItem(DataLabelLayout.create(getContext(), valIndex, getSeries(),
                    rect, FixedPoint.pack(Float.intBitsToFloat((int)labelPoint), rect.getBottom()),
                    FixedPoint.pack(Float.intBitsToFloat((int)labelPoint), rect.getTop()), labelPoint));

            currentY += sizes[pass];
        }
    }

    private static double sumValues(ChartValuePoint[] values) {
        double result = 0;
        for (ChartValuePoint value : values) {
            // Blank entries add nothing to the total.
            if (ChartValuePoint.isNaNPoint(value)) continue;
            // Aggregate and placeholder entries are NumberFormatValue instances, and this cast
            // reads their values through that type.
            NumberFormatValue fv = NodeUtils.safeCast(value, NumberFormatValue.class);
            result += fv != null ? fv.getValue() : value.getValue();
        }
        return result;
    }

    private static double computeCenter(ChartValuePoint[] values, RectF initLayout) {
        double total = sumValues(values);
        // The angles start at 0 here, so only the last sweep matters; with no values the start
        // angle is 0.
        double[] angles = computeAngles(0, values, (float)total, initLayout);
        return angles.length == 0 ? 0 : angles[angles.length - 1] / 2;
    }

    // Intersection points of two circles; empty when they do not meet.
    private static long[] intersectCircle(long centerA, double radiusA, long centerB, double radiusB) {
        long[] result = null;
        double dx = Float.intBitsToFloat((int)centerB) - Float.intBitsToFloat((int)centerA);
        double dy = FixedPoint.getY(centerB) - FixedPoint.getY(centerA);
        double d = java.lang.Math.sqrt(dy * dy + dx * dx);
        // Circles too far apart, or one inside the other, both give an empty array.
        if (d > radiusA + radiusB)
            result = new long[0];
        else if (d < java.lang.Math.abs(radiusA - radiusB))
            result = new long[0];
        else {
            // a is the distance from centerA to the common chord and h is half the chord length.
            // Example: centres 5 apart with radii 4 and 3 give a=3.2 and h=2.4.
            double a = (radiusA * radiusA - radiusB * radiusB + d * d) / (2 * d);
            // With d 0 and equal radii neither test above returns empty, and the divisions by d
            // give non-finite coordinates.
            double x2 = Float.intBitsToFloat((int)centerA) + dx * a / d;
            double y2 = FixedPoint.getY(centerA) + dy * a / d;
            double h = java.lang.Math.sqrt(radiusA * radiusA - a * a);
            // (−dy, dx)·h/d is the centre line turned 90 degrees and scaled to h, so the two
            // results are mirror images across that line.
            double offsetX = -dy * (h / d);
            double offsetY = dx * (h / d);

            result = new long[2];
            result[0] = FixedPoint.pack((float)(x2 + offsetX), (float)(y2 + offsetY));
            result[1] = FixedPoint.pack((float)(x2 - offsetX), (float)(y2 - offsetY));
        }

        return result;
    }

    private boolean isDoubleSided() {
        // Of-pie type 1 (pie) draws a second pie; any other value draws a bar.
        return settings.getOfPieType() == 1;
    }

    /**
     * The source group viewed as an OfPieChartGroup; it is set once in the constructor and read on
     * every call.
     */
    private OfPieChartGroup settings;
}
