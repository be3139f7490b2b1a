/*
 * Draws the visible series of a pie or doughnut chart group onto a chart plane and collects a
 * rotated data label for each slice. Each pass reads radii and a packed centre from the plane,
 * turns the series values into sweep angles weighted by per-degree areas, offsets exploded slices,
 * and draws each slice flat or extruded. Slice start angles run on from one slice to the next and
 * from one series into the next. The plane is stored in a field first, because layout, start angle
 * and explosion clamping all read it. After one pass the label bounds are checked, and when that
 * check returns true the labels and slot contents are cleared and everything is drawn once more
 * before label placement.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

class PieChartRenderer extends SeriesRenderer {
	/// <summary>
	/// Constructs the renderer for pie chart group.
	/// </summary>
	public PieChartRenderer(ChartGroupBase group) {
		super(group);
		// The cast throws unless the group is a PieChartGroup; the chart type, 3D flag, visible
		// series and first slice angle are all read through this field.
		chart = (PieChartGroup) group;
	}

	@Override
	protected void renderSeries(ChartPlane renderContext, ChartBuildContext context)
			throws Exception {
		this.renderContext = renderContext;

		// Slot 4 stays current for both passes, so the clear on the retry pass and the pop at the
		// end act on it.
		context.push(context.getSlot(4));
		{
			renderSeries(context);

			// There is at most one retry, and the retry starts again from initLayout.
			if (checkFitBounds()) {
				items.clear();
				context.current().clear();
				renderSeries(context);
			}

			LabelPlacer.apply(items);
		}
		context.pop();
	}

	@Override
	protected final void addPointLegendEntries(LegendLayout legend,
			ChartBuildContext context) throws Exception {
		// Each point text is paired with the data point of the first visible series at the same
		// index, so the legend gets one entry per point rather than per series.
		String[] ss = getPointTexts(getSeries());
		for (int i = 0; i < ss.length; i++) {
			drawLabel(legend, context, i, getSeries().getDataPointByIndex(i),
					ss[i]);
		}
	}

	protected static RectF createLayout(final long layout,
			final float size) {
		return computeRect(layout, size, size);
	}

	protected static RectF createRect(final long layout,
			final float halfHeight, final float halfWidth) {
		return computeRect(layout, halfHeight, halfWidth);
	}

	/**
	 * The centre's x is the float stored in the low 32 bits of layout; for example a centre (100,
	 * 50) with halfHeight 20 and halfWidth 30 gives left 70, top 30, width 60, height 40.
	 */
	private static RectF computeRect(final long layout,
			final float halfHeight, final float halfWidth) {
		return new RectF(Float.intBitsToFloat((int) layout) - halfWidth,
				FixedPoint.getY(layout) - halfHeight, halfWidth * 2,
				halfHeight * 2);
	}

	/**
	 * A radius of 100 with explosion 25 becomes 80, so the radius plus a 25% offset of it (80 +
	 * 20) gives back 100; a negative explosion leaves the value as it is.
	 */
	protected final float applyExplosion(float value) {
		if (getSeries().getDataPointInternal().getExplosion() < 0)
			return value;

		return value / (1f + getSeries().getDataPointInternal().getExplosion()
				/ 100f);
	}

	protected static Transform createSlice(final double angle,
			final double sweep, final float padding, final int explosion,
			ChartPlane layout) {
		return computeSlice(angle, sweep, padding, padding, explosion, layout);
	}

	private static Transform computeSlice(final double angle,
			final double sweep, final float diam, final float diam2,
			final int explosion, ChartPlane layout) {
		// With no explosion the identity transform is returned and no clamping is done.
		if (explosion <= 0)
			return new Transform();

		double mid = angle + 90;
		double deg = Math.toRadians(mid + sweep / 2);
		float rad2 = diam2 * (explosion / 100f);
		float rad = diam * (explosion / 100f);

		// The offset points along the slice's bisector: for angle -90 and sweep 90, deg is 45
		// degrees, so explosion 20 on radius 100 moves the slice about 14.1 right and 14.1 up.
		float x = rad2 * (float) Math.sin(deg);
		float y = -rad * (float) Math.cos(deg);

		long bounds = computeArcBounds(mid, sweep, diam, diam2);
		long layoutSize = layout.getTimestamp();

		// When the arc's half extent plus the offset passes half the plane width, x is cut to the
		// remaining room with its sign kept, and y is recomputed so the offset stays on the same
		// bisector.
		if (Float.intBitsToFloat((int) bounds) + Math.abs(x) > Float
				.intBitsToFloat((int) layoutSize) / 2f) {
			x = (Float.intBitsToFloat((int) layoutSize) / 2f - Float
					.intBitsToFloat((int) bounds))
					* (x < 0 ? -1 : 1);
			y = -x / (float) Math.tan(deg);
		}

		// The same clamp is then applied to the height, and x is recomputed from the new y.
		if (FloatUtil.unpackY(bounds) + Math.abs(y) > FloatUtil
				.unpackY(layoutSize) / 2f) {
			y = (FloatUtil.unpackY(layoutSize) / 2f - FloatUtil
					.unpackY(bounds))
					* (y < 0 ? -1 : 1);
			x = -y * (float) Math.tan(deg);
		}

		Transform transform = new Transform();
		transform.translate(x, y);
		return transform;
	}

	protected static double[] computeAngles(final double start,
			ChartValuePoint[] values, double total, final RectF rect) {
		double[] angles = new double[values.length];

		if (values.length == 0)
			return angles;

		// areas must hold at least 360 per-degree weights, because the loops below index up to
		// 359.
		double[] areas = PieSeriesRenderer.computeArcAreas(start, rect);

		double totalArea = 0;
		for (int i = 0; i < 360; i++)
			totalArea += areas[i];

		int pos = 0;
		float currVal = 0;
		double currArea = 0;
		double prevDelta = 0;
		for (int i = 0; i < angles.length; i++) {
			if (ChartValuePoint.isNaNPoint(values[i])
					|| DoubleUtil.isZero(values[i].getValue())) {
				angles[i] = 0;
				continue;
			}

			// Targets are cumulative, so each point's angle is its share of the total area: with
			// equal weights and values 1 and 6, the first target is 51.43 degrees, which uses 52
			// degrees with delta 0.57, giving angle 51.43.
			currVal += Math.abs(values[i].getFloatValue());
			double val = totalArea * (currVal / total);

			int slices = 0;
			while (pos + slices < 360 && currArea < val) {
				currArea += areas[pos + slices];
				slices++;
			}

			pos += slices;
			// delta is the part of the last used degree that overshoots the target; it is credited
			// back to the next point through prevDelta.
			double delta = (currArea - val) / areas[pos - 1];
			double ang = prevDelta + (slices - delta);
			// The last point also gets its own delta back; in the example the second angle is 0.57
			// + 308 = 308.57, so the two angles add up to 360.
			angles[i] = i == angles.length - 1 ? ang + delta : ang;
			prevDelta = delta;
		}

		return angles;
	}

	private static double[] computeSeriesAngles(final double start,
			ChartSeries series, final RectF rect) {
		return computeAngles(start, series.getCategorySource().getValidPoints(),
				series.getCategorySource().sumAbsolute(), rect);
	}

	private void renderSeries(ChartBuildContext context) throws Exception {
		// With no visible series nothing is drawn and no layout is computed.
		if (DoubleUtil.isZero(getSeriesCount()))
			return;

		initLayout();

		// If this is a doughnut, then we render multiple series on the same
		// chart.
		int limit = 1;
		float step = 0;
		double start = getStartAngle();

		if (isDoughnut()) {
			// Each series gets a ring of equal thickness: with outer half-height 100, inner
			// half-width 50 and two series, step is 25, so series 0 lies between 50 and 75 and
			// series 1 between 75 and 100.
			step = (outerRadius - innerRect.getWidth() / 2f)
					/ getSeriesCount();
			limit = getSeriesCount();
		}

		// Render the slices of every series in turn.
		for (int i = 0; i < limit; i++) {
			ChartSeries series = chart.getVisibleSeries().get(i);
			PieSeriesRenderer seriesRenderer = new PieSeriesRenderer(series,
					context);

			// Angles are weighted by the base outer rectangle even for the smaller doughnut rings.
			double[] angles = computeSeriesAngles(getStartAngle(), series,
					outerRect);
			ChartValuePoint[] values = series.getCategorySource().getValidPoints();

			float v = i * step;
			float v2 = (i + 1 - getSeriesCount()) * step;

			RectF outerRect2 = RectF.inflate(outerRect, v2, v2);
			RectF innerRect2 = RectF.inflate(innerRect, v, v);

			for (int j = 0; j < angles.length; j++) {
				if (ChartValuePoint.isNaNPoint(values[j]))
					continue;

				// The valid point's index selects the data point used for explosion, drawing and
				// its label.
				int value = values[j].getIndex();
				ChartDataPoint point = series.getDataPointByIndex(value);

				Transform sd = computeSlice(start, angles[j], outerRadius,
						innerRadius, point.getExplosion(), renderContext);

				// Both rectangles get the same translation, so the hole stays centred in the moved
				// slice.
				RectF outerRect3 = sd.transformRect(outerRect2);
				RectF innerRect3 = sd.transformRect(innerRect2);

				renderPoint(seriesRenderer, start, angles[j], outerRect3,
						innerRect3, value);

				addItem(DataLabelLayout.createRotated(getContext(), value,
						series, outerRect3, innerRect3, extrusion, start,
						angles[j]));
				
				// start is not reset between series, so each ring carries on from the angle where
				// the previous ring stopped.
				start += angles[j];
			}
		}
	}


	private void renderPoint(PieSeriesRenderer seriesRenderer, double angle,
			double sweep, RectF outerRect, RectF innerRect, int value)
			throws Exception {
		// Zero-sweep slices draw nothing, but the caller still adds their labels.
		if (DoubleUtil.isZero(sweep))
			return;

		// 3D types draw an extruded slice of depth extrusion with no hole; flat types pass the
		// inner rectangle for the hole.
		if (chart.is3DType()) {
			seriesRenderer.drawSlices(extrusion, angle, sweep, outerRect, value);
		} else {
			seriesRenderer.drawArc(angle, sweep, outerRect, innerRect, value);
		}
	}

	private boolean checkFitBounds() throws Exception {
		DrawCanvas canvas = new DrawCanvas();

		// Only non-null labels without a frame are drawn onto a scratch canvas for measuring.
		for (DataLabelLayout item : items) {
			if (item == null
					|| item.getLabel().getFrame() != null)
				continue;

			item.attachTo(canvas);
		}

		BoundsCalculator2 calc = new BoundsCalculator2();

		RectF rect = calc.calculate((Drawable) canvas);
		// The result is the plane's containsNode answer for the measured bounds, and true is what
		// makes the caller draw again.
		return renderContext.containsNode(rect);
	}

	private void initLayout() throws Exception {
		layoutBounds = renderContext.getRangeLimit();
		// All three sizes are reduced by the series explosion so that slices pushed outward still
		// fit in the original extent.
		outerRadius = applyExplosion(renderContext.getPadding());
		innerRadius = applyExplosion(renderContext.getSpacing());
		extrusion = applyExplosion(renderContext.getRotation());

		// outerRadius is the half height and innerRadius the half width of the outer rectangle.
		outerRect = computeRect(layoutBounds, outerRadius, innerRadius);
		innerRect = createInnerRect(layoutBounds, outerRadius, innerRadius);
	}

	private RectF createInnerRect(final long layout,
			final float halfHeight, final float halfWidth) {
		// For a doughnut, the hole is the outer size times the hole size as a percent. With 50,
		// radius 100 becomes a hole of 50.
		RectF innerRect = new RectF(layout, 0);
		if (isDoughnut()) {
			DoughnutChartGroup doughnut = (DoughnutChartGroup) chart;
			innerRect = computeRect(layout, halfHeight
					* doughnut.getHoleSize() / 100f, halfWidth
					* doughnut.getHoleSize() / 100f);
		}
		return innerRect;
	}

	/**
	 * The arc is clamped to the quadrant holding its midpoint: start 30 with sweep 40 has midpoint
	 * 50, giving bx = ry * sin 70 (about 0.94 ry) and by = rx * cos 30 (about 0.87 rx); midpoints
	 * outside 0 to 360 leave the arc unclamped.
	 */
	private static long computeArcBounds(double angStart, double ang,
			final float rx, final float ry) {
		double angEnd = angStart + ang;
		double angMid = angStart + ang / 2;

		if ((angMid >= 0) && (angMid <= 90)) {
			angStart = (angStart < 0) ? 0 : angStart;
			angEnd = (angEnd > 90) ? 90 : angEnd;
		} else if ((angMid > 90) && (angMid <= 180)) {
			angStart = (angStart < 90) ? 90 : angStart;
			angEnd = (angEnd > 180) ? 180 : angEnd;
		} else if ((angMid > 180) && (angMid <= 270)) {
			angStart = (angStart < 180) ? 180 : angStart;
			angEnd = (angEnd > 270) ? 270 : angEnd;
		} else if ((angMid > 270) && (angMid <= 360)) {
			angStart = (angStart < 270) ? 270 : angStart;
			angEnd = (angEnd > 360) ? 360 : angEnd;
		}

		angStart = Math.toRadians(angStart);
		angEnd = Math.toRadians(angEnd);

		final float bx = maxAbs(ry * (float) Math.sin(angStart), ry
				* (float) Math.sin(angEnd));
		final float by = maxAbs(rx * (float) Math.cos(angStart), rx
				* (float) Math.cos(angEnd));

		return FloatUtil.packFloats(bx, by);
	}

	private static float maxAbs(final float a, final float b) {
		return Math.max(Math.abs(a), Math.abs(b));
	}

	/**
	 * Packed centre read from the plane's range limit, with x as float bits in the low 32 bits.
	 */
	private long layoutBounds = 0;
	private float outerRadius, innerRadius, extrusion;
	private RectF outerRect, innerRect;
	private PieChartGroup chart;
	private ChartPlane renderContext;
	/**
	 * Set on the first lookup that finds a visible series, and null while there are none.
	 */
	private ChartSeries firstSeries;

	protected final ChartSeries getSeries() {
		if (firstSeries == null && chart.getVisibleSeries().size() > 0)
			firstSeries = chart.getVisibleSeries().get(0);

		return firstSeries;
	}

	private int getSeriesCount() {
		return chart.getVisibleSeries().size();
	}

	private boolean isDoughnut() {
		// Ring stepping, the hole and the DoughnutChartGroup cast all depend on this type check.
		return chart.getChartType() == 9;
	}

	/**
	 * For 3D types a Y rotation set on the 3D view replaces the first slice angle. Subtracting 90
	 * moves angle 0 to the top.
	 */
	private double getStartAngle() {
		return ((chart.is3DType() && renderContext.getLayoutInfo()
				.isRotationYSet()) ? renderContext.getLayoutInfo().getRotationY()
				: chart.getFirstSliceAngle()) - 90;
	}
}
