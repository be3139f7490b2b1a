/*
 * Draws an area chart group's series into the ChartBuildContext and registers their data labels.
 * Stacked groupings run through drawCrossing, which turns each series into offsets at the category
 * positions and hands its edge on as the next series' baseline. Other groupings draw each series
 * that has categories against the layout's range limit. Either route yields a flat filled path or,
 * for 3D types, a canvas of faces from buildShapes. Packed points keep x as float bits in the low
 * 32 bits and y behind FixedPoint.getY.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import java.util.ArrayList;
import java.util.Iterator;

final class CrossingSeriesRenderer extends SeriesRenderer {

	private AreaChartGroup chart;

	public CrossingSeriesRenderer(AreaChartGroup chart) {
		super(chart);
		this.chart = chart;
	}

	@Override
	protected final void renderSeries(ChartPlane layout, ChartBuildContext context) throws Exception {
		// Series are drawn inside slot 5. Drop-line items, error bar output and trendlines are added
		// after the pop, so they fall outside it.
		context.push(context.getSlot(5));

		// Groupings 1 and 2 (percentStacked, stacked) stack series on the axis crossing; every other draws each
		// series alone.
		switch (this.chart.getGrouping()) {
		case 1:
		case 2:
			this.drawCrossing(layout, context);
			break;
		default:
			this.drawAllSeries(layout, context);
			break;
		}

		context.pop();
		if (this.chart.hasDropLines())
			this.addStartItems(layout, context);
		this.getErrorBarRenderer().renderWithContext(layout, context);
		TrendlineWriter.writeTrendlines(this.chart, layout, context);
	}

	private void drawAllSeries(ChartPlane layout, ChartBuildContext context) throws Exception {
		for (ChartSeries series : this.chart.getSeries()) {
			ChartSeries series1;
			// Series without categories are skipped entirely.
			if ((series1 = series).hasCategories()) {
				long[] values = layout.getSeriesValues(series1);
				if (this.chart.is3DType())
					this.drawClippedSeries(layout, series1, values, context, series1.getIndex());
				else
					this.drawGroupedSeries(layout, series1, values, layout.getSeriesIndices(series1), context);
			}
		}
	}

	private void drawGroupedSeries(ChartPlane layout, ChartSeries series, long[] values, int[] indices,
			ChartBuildContext context) throws Exception {
		ArrayList list;
		for (Iterator iterator = (list = AxisFormats.splitSegments(values, indices)).iterator(); iterator.hasNext();) {
			long[] range = (long[]) iterator.next();
			Drawable p = buildSeriesPath(range, null, layout, context, series);
			context.current().append(p);
		}
		long[] midpoints = computeMidpoints(layout, values);
		this.addAllItems(DataLabelLayout.createAllWithEnds(this.getContext(), series, midpoints, values));
	}

	private void drawClippedSeries(ChartPlane layout, ChartSeries series, long[] values, ChartBuildContext context,
			int index) throws Exception {
		long rangeLimit = layout.getRangeLimit();
		// Capacity fits one entry per value plus at most one crossing between each adjacent pair,
		// so 3 values give 5.
		int n = values.length == 0 ? 0 : (values.length << 1) - 1;
		LongList starts = new LongList(n);
		LongList ends = new LongList(n);

		for (int i = 0; i < values.length; i++) {
			long value;
			long startValue;
			// start keeps the point's y at or below the limit and end keeps it at or above, so the
			// two lists bound the band between each value and the limit.
			if (FixedPoint.getY(value = values[i]) > FixedPoint.getY(rangeLimit)) {
				long copy = value;
				startValue = FixedPoint.pack(Float.intBitsToFloat((int) value), FixedPoint.getY(rangeLimit));
			} else {
				startValue = value;
			}
			long start = startValue;
			long endValue;
			if (FixedPoint.getY(value) < FixedPoint.getY(rangeLimit)) {
				long copy = value;
				endValue = FixedPoint.pack(Float.intBitsToFloat((int) value), FixedPoint.getY(rangeLimit));
			} else {
				endValue = value;
			}
			long end = endValue;
			starts.add(start);
			ends.add(end);
			if (i < values.length - 1) {
				long next = values[i + 1];
				// Add the point where the segment to the next value crosses the range limit.
				if (FixedPoint.getY(value) > FixedPoint.getY(rangeLimit)
						&& FixedPoint.getY(next) < FixedPoint.getY(rangeLimit)
						|| FixedPoint.getY(value) < FixedPoint.getY(rangeLimit)
								&& FixedPoint.getY(next) > FixedPoint.getY(rangeLimit)) {
					long copy4 = value;
					// The crossing x comes from linear interpolation: x = (x1*y2 - y1*x2 - L*(x1 -
					// x2)) / (y2 - y1). For (0,10) to (2,-10) with L = 0 this gives -20 / -20 = 1,
					// so (1,0) joins both lists. starts becomes (0,0),(1,0),(2,-10) and ends
					// becomes (0,10),(1,0),(2,0).
					float slope = Float.intBitsToFloat((int) value) * FixedPoint.getY(next);
					float valueF = FixedPoint.getY(value);
					long copy5 = next;
					float f1 = slope - valueF * Float.intBitsToFloat((int) next);
					float limitF = FixedPoint.getY(rangeLimit);
					long copy6 = value;
					float valueF2 = Float.intBitsToFloat((int) value);
					long copy7 = next;
					long crossing = FixedPoint.pack(
							(f1 - limitF * (valueF2 - Float.intBitsToFloat((int) next)))
									/ -(FixedPoint.getY(value) - FixedPoint.getY(next)),
							FixedPoint.getY(rangeLimit));
					starts.add(crossing);
					ends.add(crossing);
				}
			}
		}

		DrawCanvas p = buildShapes(layout, starts.toArray(), ends.toArray(), index, context, series);
		// Index 0 puts the extruded canvas before everything already in the current container.
		context.current().insertAt(0, p);
	}

	private DrawCanvas buildShapes(ChartPlane layout, long[] from, long[] to, int index, ChartBuildContext context,
			ChartSeries series) throws Exception {
		// Each list goes through transformXs and then through transformYs applied to that result;
		// the slope factors come from the transformed xs.
		ChartSeriesShapeDrawer drawer = new ChartSeriesShapeDrawer(layout, series, context, index, this.getSeriesSpacing());
		long[] xs = drawer.transformXs(from);
		long[] ys = drawer.transformYs(xs);
		long[] xs2 = drawer.transformXs(to);
		long[] ys2 = drawer.transformYs(xs2);
		float[] factorsA = ChartSeriesShapeDrawer.computeSlopeFactors(xs);
		float[] factorsB = ChartSeriesShapeDrawer.computeSlopeFactors(xs2);
		DrawCanvas p = new DrawCanvas();

		// There is one step per adjacent pair, so fewer than two points add no faces. from and to
		// are read at the same index and must have equal length, which both callers keep.
		for (int i = 0; i < from.length - 1; i++) {
			BoundingBox fromBox = new BoundingBox(ys[i], xs[i], xs[i + 1], ys[i + 1]);
			BoundingBox toBox = new BoundingBox(ys2[i], xs2[i], xs2[i + 1], ys2[i + 1]);
			long[] top = new long[] { fromBox.getTop(), fromBox.getLeft(), toBox.getLeft(), toBox.getTop() };
			long[] bottom = new long[] { fromBox.getRight(), fromBox.getBottom(), toBox.getBottom(), toBox.getRight() };
			long[] side = new long[] { fromBox.getRight(), fromBox.getTop(), toBox.getTop(), toBox.getRight() };
			// Each step appends its faces in a fixed order: the to face, the from face, a
			// connecting band, then the side quad.
			p.append(drawer.createShape(toBox.toArray(), true, series.getIndex(), factorsB[i]));
			p.append(drawer.createShape(fromBox.toArray(), true, series.getIndex(), factorsA[i]));
			// The top quad is used when the x part of toBox's left point is below that of its top
			// point; otherwise the bottom quad is used.
			p.append(drawer.createShape(
					!(Float.intBitsToFloat((int) toBox.getLeft()) < Float.intBitsToFloat((int) toBox.getTop())) ? bottom
							: top,
					false, series.getIndex(), 25f));
			p.append(drawer.createShape(side, false, series.getIndex(), 100f));
		}

		// Drop-line items join each transformed from point to the mapped range limit.
		if (this.chart.hasDropLines())
			addValueItems(xs, drawer.mapX(layout.getRangeLimit()), context, p);
		long[] snapped = computeMidpoints(layout, xs);
		this.addAllItems(DataLabelLayout.createAllWithEnds(this.getContext(), series, snapped, xs));
		return p;
	}

	/**
	 * Keeps each x and sets y halfway to the range limit, so y 10 with a limit of 0 gives 5.
	 */
	private static long[] computeMidpoints(ChartPlane layout, long[] values) throws Exception {
		long rangeLimit = layout.getRangeLimit();
		long[] result = new long[values.length];

		for (int i = 0; i < values.length; i++) {
			long value;
			result[i] = FixedPoint.pack(Float.intBitsToFloat((int) (value = values[i])),
					(FixedPoint.getY(rangeLimit) + FixedPoint.getY(values[i])) / 2f);
		}

		return result;
	}

	private void drawCrossing(ChartPlane layout, ChartBuildContext context) throws Exception {
		double crossesAt = this.chart.getValueAxis().getCrossesAt();
		ChartValuePoint[] categoryPoints;
		// Categories come from the first series' non-NaN values, so an empty series list throws.
		// Every series is then sampled at those same indices.
		long[] baseValues = new long[(categoryPoints = collectCategoryPoints()).length];

		for (ChartSeries series : this.chart.getSeries()) {
			long[] values = new long[categoryPoints.length];
			long[] midpoints = new long[categoryPoints.length];
			ChartValuePoint[] seriesPoints = new ChartValuePoint[categoryPoints.length];

			for (int i = 0; i < categoryPoints.length; i++) {
				ChartValuePoint categoryPoint = categoryPoints[i];
				// A baseline that still compares equal to 0L is reset to the offset of crossesAt.
				// This holds whether it was never set or an earlier series left it there.
				if (FixedPoint.areEqual(baseValues[i], 0L))
					baseValues[i] = layout.computeOffset(categoryPoint.getValue(), crossesAt);
				ChartValuePoint seriesPoint = series.getCategorySource().getPoint(categoryPoint.getIndex());
				seriesPoints[i] = seriesPoint;
				// NaN points are placed at crossesAt rather than skipped, keeping every series
				// array the same length as categoryPoints.
				values[i] = layout.computeOffset(categoryPoint.getValue(),
						ChartValuePoint.isNaNPoint(seriesPoint) ? crossesAt : seriesPoint.getValue());
				long base;
				// Labels sit halfway between the series edge and its baseline, at the baseline's
				// x.
				midpoints[i] = FixedPoint.pack(Float.intBitsToFloat((int) (base = baseValues[i])),
						(FixedPoint.getY(values[i]) + FixedPoint.getY(baseValues[i])) / 2f);
			}

			this.drawCrossingSeries(layout, context, values, baseValues, series, midpoints, categoryPoints,
					seriesPoints);
			// The finished edge becomes the next series' baseline, which is what stacks the
			// series.
			System.arraycopy(values, 0, baseValues, 0, values.length);
		}
	}

	private void drawCrossingSeries(ChartPlane layout, ChartBuildContext context, long[] values, long[] baseValues,
			ChartSeries series, long[] midpoints, ChartValuePoint[] categoryPoints, ChartValuePoint[] seriesPoints)
			throws Exception {
		if (this.chart.is3DType()) {
			if (values.length == 0)
				return;
			DrawCanvas p = buildShapes(layout, values, baseValues, 0, context, series);
			// When the first value is not below its baseline, the canvas is inserted at index 0;
			// otherwise it is appended.
			if (!(FixedPoint.getY(values[0]) < FixedPoint.getY(baseValues[0])))
				context.current().insertAt(0, p);
			else
				context.current().append(p);
		} else {
			Drawable p = buildSeriesPath(values, baseValues, layout, context, series);
			context.current().append(p);
			this.addAllItems(DataLabelLayout.createAllFull(this.getContext(), series, midpoints, values, categoryPoints,
					seriesPoints));
		}
	}

	private ChartValuePoint[] collectCategoryPoints() {
		ChartSeries series = this.chart.getSeries().get(0);
		ArrayList list = new ArrayList<>();

		for (int i = 0; i < series.getPointCount(); i++) {
			ChartValuePoint point;
			if (!ChartValuePoint.isNaNPoint(point = series.getValuesSource().getPoint(i)))
				NodeUtils.append(list, point);
		}

		ChartValuePoint[] result = new ChartValuePoint[0];
		ArrayList listAlias = list;
		return (ChartValuePoint[]) list.toArray(result);
	}

	private static Drawable buildSeriesPath(long[] values, long[] baseValues, ChartPlane layout,
			ChartBuildContext context, ChartSeries series) throws Exception {
		long[] points;
		if (baseValues != null) {
			// With a baseline, the polygon walks the values forward and the baseline backward:
			// values a,b,c over d,e,f give a,b,c,f,e,d.
			points = new long[values.length + baseValues.length];
			System.arraycopy(values, 0, points, 0, values.length);
			int length = values.length;

			for (int i = baseValues.length - 1; i >= 0; i--) {
				points[length] = baseValues[i];
				length++;
			}
		} else {
			// Without a baseline, the path is closed down to the range limit at the first and last
			// x, so values must not be empty.
			points = new long[values.length + 2];
			System.arraycopy(values, 0, points, 1, values.length);
			long rangeLimit = layout.getRangeLimit();
			long first;
			points[0] = FixedPoint.pack(Float.intBitsToFloat((int) (first = values[0])),
					FixedPoint.getY(rangeLimit));
			long last;
			points[points.length - 1] = FixedPoint.pack(
					Float.intBitsToFloat((int) (last = values[values.length - 1])), FixedPoint.getY(rangeLimit));
		}

		DrawCanvas p = new DrawCanvas();
		ShapeNode shape;
		// Point effects come from the series' first data point and the plot scale.
		AxisFormats.applyPointEffects(shape = ShapeNode.ofLongs(points, false, true), p, series.getDataPointByIndex(0),
				context.getMetrics().getPlotScale(), series.getIndex());
		return p;
	}

	private int getSeriesSpacing() {
		// Unboxing throws when the raw value is null or is not an Integer.
		return (Integer) this.chart.getChartData().getRawValue(10);
	}
}
