/*
 * Renders one axis group's filled series into the render context as packed points: longs whose low
 * 32 bits carry the float x and whose y PackedPoint unpacks. Render modes 1 and 2 stack each
 * series on the previous one; other modes draw every series against the cross line. isLineLike
 * chooses between rows of band polygons and single filled paths, and data labels are queued
 * through addItem.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.PackedPoint;
import tika.words.internal.PointList;
import tika.words.internal.ShapeElement;

final class SeriesRenderer3 extends SeriesRenderer {

	private AxisConfig axisConfig;

	public SeriesRenderer3(ChartGroup group) {
		super(group);
		this.axisConfig = (AxisConfig) group;
	}

	@Override
	protected final void renderContent(ChartRenderer renderer, RenderContext renderContext) throws Exception {

		// Series shapes go into a pushed layer; up bars, the cache and trendlines are added only
		// after it is popped.
		renderContext.push(renderContext.pointAt(5));
		switch (axisConfig.getRenderMode()) {
		case 1:
		case 2:
			renderCrossings(renderer, renderContext);
			break;
		default:
			renderAll(renderer, renderContext);
			break;
		}
		renderContext.pop();

		if (axisConfig.isReversed()) {
			addUpBars(renderer, renderContext);
		}
		getCache().render(renderer, renderContext);
		TrendlineBuilder.addTrendlines(axisConfig, renderer, renderContext);
	}

	/**
	 * Each series with category points is drawn on its own against the cross line.
	 */
	private void renderAll(ChartRenderer renderer, RenderContext renderContext) throws Exception {

		for (ChartSeries series : axisConfig.getSeries()) {
			if (series.hasCategoryPoints()) {
				long[] points = renderer.getSeriesValues(series);
				if (axisConfig.isLineLike()) {
					renderCrossingSegments(renderer, series, points, renderContext, series.getIndex());
				} else {
					renderSplitSegments(renderer, series, points, renderer.getSeriesIndices(series), renderContext);
				}
			}
		}
	}

	private void renderSplitSegments(ChartRenderer renderer, ChartSeries series, long[] points, int[] informulas,
			RenderContext renderContext) throws Exception {

		// Each run from splitSegments becomes its own path, dropped to the cross line since no
		// down edge is given.
		for (long[] segment : ChartRenderUtil.splitSegments(points, informulas)) {

			Glyph2 shape = buildPath(segment, null, renderer, renderContext, series);
			renderContext.current().add(shape);
		}
		long[] positions = computeMidpoints(renderer, points);
		addItem(DataLabelLayout.create(getCalculator(), series, positions, points));
	}

	private void renderCrossingSegments(ChartRenderer renderer, ChartSeries series, long[] points,
			RenderContext renderContext, int id) throws Exception {

		// getCount() is read as a packed point whose y is the cross line.
		long crossPoint = renderer.getCount();
		// n points plus at most one crossing per neighbouring pair give 2n - 1 slots.
		int edgeLen = points.length == 0 ? 0 : (points.length << 1) - 1;

		PointList xvals = new PointList(edgeLen);
		PointList yvals = new PointList(edgeLen);

		for (int i = 0; i < points.length; i++) {

			long point = points[i];
			long top;
			// xvals keeps min(y, cross) and yvals max(y, cross) at each x, e.g. cross y 0 and
			// point (3, 5) give (3, 0) and (3, 5).
			if (PackedPoint.unpackY(point) > PackedPoint.unpackY(crossPoint)) {

				top = PackedPoint.packFloats(Float.intBitsToFloat((int) point), PackedPoint.unpackY(crossPoint));
			} else {
				top = point;
			}
			long bot;
			if (PackedPoint.unpackY(point) < PackedPoint.unpackY(crossPoint)) {

				bot = PackedPoint.packFloats(Float.intBitsToFloat((int) point), PackedPoint.unpackY(crossPoint));
			} else {
				bot = point;
			}
			xvals.add(top);
			yvals.add(bot);

			if (i < points.length - 1) {
				long next = points[i + 1];

				// Only a strict change of side adds a crossing, shared by both lists so the two
				// bands meet there.
				if ((PackedPoint.unpackY(point) > PackedPoint.unpackY(crossPoint)
						&& PackedPoint.unpackY(next) < PackedPoint.unpackY(crossPoint))
						|| (PackedPoint.unpackY(point) < PackedPoint.unpackY(crossPoint)
								&& PackedPoint.unpackY(next) > PackedPoint.unpackY(crossPoint))) {

					// x where the segment between the two points crosses the cross line
					float x1 = Float.intBitsToFloat((int) point) * PackedPoint.unpackY(next);
					float x2 = PackedPoint.unpackY(point) * Float.intBitsToFloat((int) next);
					float x = x1 - x2;
					// y ends up as the crossing's x: point (0, 2), next (2, -2) and cross y 0 give
					// x = 0*-2 - 2*2 = -4 and y = -4 / -4 = 1.
					float y = (x - PackedPoint.unpackY(crossPoint)
							* (Float.intBitsToFloat((int) point) - Float.intBitsToFloat((int) next)))
							/ -(PackedPoint.unpackY(point) - PackedPoint.unpackY(next));
					long pt = PackedPoint.packFloats(y, PackedPoint.unpackY(crossPoint));
					xvals.add(pt);
					yvals.add(pt);
				}
			}
		}
		Canvas2 canvas = buildSegmentPolygons(renderer, xvals.toArray(), yvals.toArray(), id, renderContext, series);
		// Index 0 places the bands before any shape already in the layer.
		renderContext.current().insert(0, canvas);
	}

	/**
	 * Maps both edges through ChartSeriesShapes, then for each neighbouring pair adds four shapes:
	 * a box on each edge using that segment's angle, a face between them, and a side face. Labels
	 * sit halfway between the mapped x edge and the cross line.
	 */
	private Canvas2 buildSegmentPolygons(ChartRenderer renderer, long[] xpoints, long[] ypoints, int column,
			RenderContext renderContext, ChartSeries series) throws Exception {

		ChartSeriesShapes shapes = new ChartSeriesShapes(renderer, series, renderContext, column, getPointLimit());
		long[] xaxis = shapes.copyAndMapAxis(xpoints);
		long[] xBottom = shapes.copyAndMapValues(xaxis);
		long[] yaxis = shapes.copyAndMapAxis(ypoints);
		long[] yBottom = shapes.copyAndMapValues(yaxis);
		float[] xAngles = ChartSeriesShapes.computeAngles(xaxis);
		float[] yAngles = ChartSeriesShapes.computeAngles(yaxis);
		Canvas2 polygons = new Canvas2();

		// n points give n - 1 segments; the y edge is indexed with the same i and i + 1.
		for (int i = 0; i < xpoints.length - 1; i++) {

			final BoundingBox xbox = new BoundingBox(xBottom[i], xaxis[i], xaxis[i + 1], xBottom[i + 1]);
			final BoundingBox ybox = new BoundingBox(yBottom[i], yaxis[i], yaxis[i + 1], yBottom[i + 1]);

			long[] innerBox = { xbox.getTop(), xbox.getLeft(), ybox.getLeft(), ybox.getTop() };

			long[] outerBox = { xbox.getRight(), xbox.getBottom(), ybox.getBottom(), ybox.getRight() };

			long[] sideBox = { xbox.getRight(), xbox.getTop(), ybox.getTop(), ybox.getRight() };

			polygons.add(shapes.createShape(ybox.toArray(), true, series.getIndex(), yAngles[i]));
			polygons.add(shapes.createShape(xbox.toArray(), true, series.getIndex(), xAngles[i]));
			// innerBox is used when ybox's left x is less than its top x, else outerBox.
			polygons.add(shapes.createShape(
					Float.intBitsToFloat((int) ybox.getLeft()) < Float.intBitsToFloat((int) ybox.getTop()) ? innerBox
							: outerBox,
					false, series.getIndex(), 25));

			polygons.add(shapes.createShape(sideBox, false, series.getIndex(), 100));
		}
		if (axisConfig.isReversed()) {
			addPoints(xaxis, shapes.mapAxisValue(renderer.getCount()), renderContext, polygons);
		}

		long[] positions = computeMidpoints(renderer, xaxis);
		addItem(DataLabelLayout.create(getCalculator(), series, positions, xaxis));
		return polygons;
	}

	/**
	 * Keeps each x and moves y halfway to the cross line, e.g. y 10 with cross y 4 gives 7.
	 */
	private static long[] computeMidpoints(ChartRenderer renderer, long[] points) throws Exception {
		long crossPoint = renderer.getCount();
		long[] positions = new long[points.length];
		for (int i = 0; i < points.length; i++) {
			long midPoint = PackedPoint.packFloats(Float.intBitsToFloat((int) points[i]),
					(PackedPoint.unpackY(crossPoint) + PackedPoint.unpackY(points[i])) / 2);
			positions[i] = midPoint;
		}
		return positions;
	}

	private void renderCrossings(ChartRenderer renderer, RenderContext renderContext) throws Exception {

		double crossPoint = axisConfig.getCategoryAxis().getCrossesAt();
		CellValue[] categories = collectValidPoints();
		long[] midPoints;
		// down and midPoints are one array: series 0 fills it with cross-line points, and the copy
		// after each pass makes it the previous series' top, so series stack and labels sit
		// halfway between both edges.
		long[] down = midPoints = new long[categories.length];
		CellValue[] crossings = null;
		for (ChartSeries series : axisConfig.getSeries()) {
			long[] up = new long[categories.length];
			long[] positions = new long[categories.length];
			crossings = new CellValue[categories.length];
			for (int i = 0; i < categories.length; i++) {
				final CellValue category;
				if (PackedPoint.isEqual(midPoints[i], 0L)) {
					midPoints[i] = renderer.computeX((category = categories[i]).getValue(), crossPoint);
				}
				// Cells are fetched by the category's own index, so a category missing in series 0
				// is skipped for every series; a missing cell puts up at the cross line.
				CellValue cell = series.getYValues().get(categories[i].getIndex());
				crossings[i] = cell;
				up[i] = renderer.computeX(categories[i].getValue(),
						CellValue.isNullOrMissing(cell) ? crossPoint : cell.getValue());
				positions[i] = PackedPoint.packFloats(Float.intBitsToFloat((int) midPoints[i]),
						(PackedPoint.unpackY(up[i]) + PackedPoint.unpackY(midPoints[i])) / 2);
			}
			renderStep(renderer, renderContext, up, down, series, positions, categories, crossings);
			System.arraycopy(up, 0, down, 0, up.length);
		}
	}

	/**
	 * Line-like groups draw bands, put on top when up's first y is less than down's and at the
	 * front otherwise; others draw one path from up back along down.
	 */
	private void renderStep(ChartRenderer renderer, RenderContext renderContext, long[] up, long[] down,
			ChartSeries series, long[] positions, CellValue[] categories, CellValue[] crossings) throws Exception {

		if (axisConfig.isLineLike()) {

			// Guards the read of up[0] when no category survived.
			if (up.length == 0)
				return;
			Canvas2 canvas = buildSegmentPolygons(renderer, up, down, 0, renderContext, series);

			if (PackedPoint.unpackY(up[0]) < PackedPoint.unpackY(down[0])) {
				renderContext.current().add(canvas);
			} else {
				renderContext.current().insert(0, canvas);
			}
		} else {
			Glyph2 shape = buildPath(up, down, renderer, renderContext, series);
			renderContext.current().add(shape);
			addItem(DataLabelLayout.create(getCalculator(), series, positions, up, categories, crossings));
		}
	}

	/**
	 * Categories come only from series 0: its non-missing value cells below getPointCount.
	 */
	private CellValue[] collectValidPoints() {

		ChartSeries series = axisConfig.getSeries().get(0);
		ArrayList<CellValue> list = new ArrayList<>();

		for (int i = 0; i < series.getPointCount(); i++) {

			CellValue cell = series.getValues().get(i);

			if (!CellValue.isNullOrMissing(cell)) {

				CollectionUtil.add(list, cell);
			}
		}
		return list.toArray(new CellValue[0]);
	}

	/**
	 * With down, the outline runs up forward then down reversed, e.g. a,b,c and d,e,f give
	 * a,b,c,f,e,d; without it, up is framed by its end x values dropped to the cross line, which
	 * needs a non-empty up.
	 */
	private static Glyph2 buildPath(long[] up, long[] down, ChartRenderer renderer, RenderContext renderContext,
			ChartSeries series) throws Exception {

		long[] points;
		if (down != null) {
			points = new long[up.length + down.length];
			System.arraycopy(up, 0, points, 0, up.length);
			int offset = up.length;
			for (int i = down.length - 1; i >= 0; i--) {
				points[offset] = down[i];
				offset++;
			}
		} else {
			points = new long[up.length + 2];
			System.arraycopy(up, 0, points, 1, up.length);
			long crossPoint = renderer.getCount();
			points[0] = PackedPoint.packFloats(Float.intBitsToFloat((int) up[0]), PackedPoint.unpackY(crossPoint));
			points[points.length - 1] = PackedPoint.packFloats(
					Float.intBitsToFloat((int) up[up.length - 1]), PackedPoint.unpackY(crossPoint));
		}

		Canvas2 canvas = new Canvas2();

		ShapeElement shape = ShapeElement.fromLongArray(points, false, true);

		ChartRenderUtil.renderPointWithPicture(shape, canvas, series.getPointByIndex(0),
				renderContext.getCursor().getStyle(), series.getIndex());
		return canvas;

	}

	/**
	 * Read from slot 10 of the chart data and handed to ChartSeriesShapes.
	 */
	private int getPointLimit() {

		return (Integer) axisConfig.getChartData().getValue(10);
	}
}
