/*
 * Draws pie and doughnut slices for the visible series and collects a data-label layout for each
 * slice. renderContent stores the ChartRenderer in a field first, because initLayout and the slice
 * code read it. renderSeries then calls initLayout, which fills the shared fields: the packed
 * centre, radii reduced by explosion, and the outer and inner rects. For each series it turns
 * values into angle spans by area sampling, shifts exploded slices within the tick bounds, and
 * draws each wedge. The label layouts go into items, which LabelPlacer arranges at the end.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CanvasBase;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;

class PieChartRenderer extends SeriesRenderer
{
	/**
	 * The group must be a PieChart; any other ChartGroup2 makes the cast throw.
	 */
	public PieChartRenderer(ChartGroup2 chartGroup)
	{
		super(chartGroup);

		chartType = (PieChart)chartGroup;
	}

	@Override
	protected void renderContent(ChartRenderer context, RenderContext3 contextHelper) throws Exception
	{
		this.context = context;
		// The point pushed here is popped after label placement, so the whole draw runs inside
		// that pushed state.
		contextHelper.push(contextHelper.pointAt(4));

		renderSeries(contextHelper);

		// When the measured labels fit, the collected layouts and the current drawing are cleared
		// before the second pass; otherwise items would hold every slice twice.
		if (fitsWithinBounds())
		{
			items.clear();

			contextHelper.current().clear();

			renderSeries(contextHelper);
		}

		LabelPlacer.place(items);

		contextHelper.pop();
	}

	@Override
	final protected void renderLabels(LegendLayout labels, RenderContext3 contextHelper) throws Exception
	{
		// Labels come only from the first series, one per name, paired with the point at the same
		// index.
		String[] seriesName = namesOf(getFirstSeries());

		for (int i = 0; i < seriesName.length; i++)
			renderPoint(labels, contextHelper, i, getFirstSeries().getPointByIndex(i), seriesName[i]);
	}

	protected static Rect createBounds(long arcStart, float chartSize)
	{
		return computeBounds(arcStart, chartSize, chartSize);
	}

	protected static Rect createBoundsWithOffset(long arcStart, float chartSize, float chartSizeOffset)
	{
		return computeBounds(arcStart, chartSize, chartSizeOffset);
	}

	/**
	 * Computes the bounding rect of an ellipse centred at the specified packed point.
	 * The third argument is the horizontal radius, the second the vertical one.
	 */
	private static Rect computeBounds(long arcStart, float chartHeight, float chartSizeOffset)
	{
		// The low 32 bits of the packed point are read as the X float. For example, centre
		// (100,50), vertical 40 and horizontal 30 give the rect (70,10,60,80).
		return new Rect(
				Float.intBitsToFloat((int)arcStart) - chartSizeOffset,
				PackedPoint.unpackY(arcStart) - chartHeight,
				chartSizeOffset * 2,
				chartHeight * 2);
	}

	/**
	 * A negative explosion leaves the size unchanged. For example, explosion 25 and size 100 give
	 * 100/1.25 = 80.
	 */
	final protected float applyExplosion(float size)
	{
		float result = size;
		if (getFirstSeries().getDefaultDataPoint().getExplosion() >= 0)
			result = size / (1 + getFirstSeries().getDefaultDataPoint().getExplosion() / 100F);

		return result;
	}

	protected static Matrix computeSlice(double startAngle, double slice, float chartCy, int justRadius, ChartRenderer context)
	{
		return computeSliceInner(startAngle, slice, chartCy, chartCy, justRadius, context);
	}

	private static Matrix computeSliceInner(double startAngle, double slice, float s, float chartCx, int explosion,
			ChartRenderer context)
	{
		// A zero or negative explosion returns a new Matrix without setting a translation.
		if (!(explosion > 0))
			return new Matrix();

		// getStartAngle subtracts 90, so it is added back here. The sine then gives the X shift
		// and the negated cosine gives the Y shift along the slice's middle direction. For
		// example, explosion 20, horizontal radius 100 and a middle angle of 90 give translateX 20
		// and translateY about 0.
		double degreeBase = startAngle + degrees90;
		final double degreesInner = degreeBase + slice / 2.0;

		final double middleRad = MathUtil.toRadians(degreesInner);

		float chartCx2 = chartCx * (explosion / 100F);
		float s2 = s * (explosion / 100F);

		float translateX = chartCx2 * (float)Math.sin(middleRad);
		float translateY = (-s2) * (float)Math.cos(middleRad);

		// If the slice's X extent plus the shift passes half the packed tick width, X is clamped
		// to the remaining room. Y is then recomputed along the same direction through the
		// tangent. For example, extent 90, shift 20 and width 200 give 110 > 100, so X becomes 10.
		long bounds = computeArcRect(degreeBase, slice, s, chartCx);
		long countBounds = context.getTickCount();

		float width = Float.intBitsToFloat((int)bounds) + Math.abs(translateX);
		if (width > Float.intBitsToFloat((int)countBounds) / 2.0F)
		{
			translateX = (Float.intBitsToFloat((int)countBounds) / 2.0F - Float.intBitsToFloat((int)bounds))
					* (translateX < 0 ? -1 : +1);
			translateY = -translateX / (float)Math.tan(middleRad);
		}

		// The same clamp is applied to the Y extent against half the packed tick height, with X
		// recomputed from Y.
		if (PackedFloatPair.unpackY(bounds) + Math.abs(translateY) > PackedFloatPair.unpackY(countBounds) / 2.0F)
		{
			translateY = (PackedFloatPair.unpackY(countBounds) / 2.0F - PackedFloatPair.unpackY(bounds))
					* (translateY < 0 ? -1 : +1);
			translateX = -translateY * (float)Math.tan(middleRad);
		}

		Matrix result = new Matrix();
		result.set(translateX, translateY);

		return result;
	}

	/**
	 * Returns each point's angle span in degrees so that its share of the sampled ellipse area
	 * matches its share of total. Equal angles do not cover equal area on a non-circular ellipse.
	 */
	protected static double[] computeSliceAngles(double startAngle, DataPoint[] dataPoints, double total, Rect countBounds)
	{
		double[] pointAngles = new double[dataPoints.length];
		if (!(dataPoints.length > 0))
			return pointAngles;

		// One area sample per degree starting at startAngle; the sum below assumes 360 entries.
		double[] sliceAreas = WedgeRenderer.sampleTriangleAreas(startAngle, countBounds);

		double totalArea = 0.0;
		for (int i = 0; i < degrees360; i++)
			totalArea += sliceAreas[i];

		int startAngleIndex = 0;
		float sliceArea = 0.0f;
		double areaTotal = 0.0;
		double previousRemainder = 0.0;

		for (int i = 0; i < pointAngles.length; i++)
		{
			// Missing or invalid points get a zero span and add nothing to the running value.
			if (DataPoint.isMissing(dataPoints[i]) || MathUtil.isInvalid(dataPoints[i].getValue()))
			{
				pointAngles[i] = 0;
				continue;
			}

			// sliceArea accumulates the values of all slices so far
			double ratioTotal = (sliceArea += Math.abs(dataPoints[i].getScale())) / total;
			// This is the area the slices up to and including this one must cover.
			double cumulativeArea = totalArea * ratioTotal;

			// Whole degrees are consumed, continuing from where the previous slice stopped, until
			// the running area reaches the target.
			int endAngleIndex = 0;
			for (; startAngleIndex + endAngleIndex < degrees360 && areaTotal < cumulativeArea; endAngleIndex++)
				areaTotal += sliceAreas[startAngleIndex + endAngleIndex];

			// This is the area of the last degree consumed; max guards the index when no degree
			// was consumed.
			double enclosingArea = sliceAreas[Math.max(startAngleIndex + endAngleIndex - 1, 0)];

			startAngleIndex += endAngleIndex;

			// The overshoot, as a fraction of that degree, is taken from this slice and credited
			// to the next one. For example, with unit areas and a target of 90.5, 91 degrees are
			// consumed, leftover is 0.5, the span is 90.5, and the next slice gains 0.5.
			double leftoverAngleRatio = (areaTotal - cumulativeArea) / enclosingArea;

			pointAngles[i] = previousRemainder + (endAngleIndex - leftoverAngleRatio);
			// The last slice keeps its overshoot, so the spans add up to the whole degrees
			// consumed.
			if (i == pointAngles.length - 1)
				pointAngles[i] += leftoverAngleRatio;

			previousRemainder = leftoverAngleRatio;
		}

		return pointAngles;
	}

	private static double[] computeSeriesAngles(double startAngle, ChartSeries series, Rect countBounds)
	{
		return computeSliceAngles(startAngle, series.getCategories().getDataPoints(), series.getCategories().getTotalValue(), countBounds);
	}

	/**
	 * Renders the slices of each series and collects their data label layouts.
	 */
	private void renderSeries(RenderContext3 renderContext) throws Exception
	{
		// Without visible series the fields are never initialised and nothing is drawn.
		if (MathUtil.isNonPositive(getSeriesCount()))
			return;

		initLayout();

		float iterationAngle = 0.0f;
		int iterationCount = 1;

		double startAngle = getStartAngle();

		if (isDoughnut())
		{
			// For doughnuts, the ring thickness is split evenly between the series, one concentric
			// ring each. Otherwise only the first series is drawn.
			iterationAngle = (chartWidth - innerBounds.getWidth() / 2F) / getSeriesCount();
			iterationCount = getSeriesCount();
		}

		for (int i = 0; i < iterationCount; i++)
		{
			ChartSeries categories = chartType.getVisibleSeries().get(i);
			WedgeRenderer wedgeRenderer = new WedgeRenderer(categories, renderContext);
			// Angles use the unshifted outerBounds field, because the local rect of the same name
			// is declared afterwards.
			double[] pointAngles = computeSeriesAngles(getStartAngle(), categories, outerBounds);
			DataPoint[] dataPoints = categories.getCategories().getDataPoints();

			float innerShift = iterationAngle * i;
			// outerShift is never positive and is zero for the last series. For example, with 3
			// series and step 10, series 0 has inner shift 0 and outer shift -20, and series 2 has
			// inner shift 20 and outer shift 0.
			float outerShift = iterationAngle * (i + 1 - getSeriesCount());

			Rect outerBounds = Rect.translated(this.outerBounds, outerShift, outerShift);
			Rect innerBounds = Rect.translated(this.innerBounds, innerShift, innerShift);

			for (int j = 0; j < pointAngles.length; j++)
			{
				if (DataPoint.isMissing(dataPoints[j]))
					continue;

				// The point's own index selects its record, which carries the per-point explosion.
				int status = dataPoints[j].getIndex();
				ChartDataPoint dataPointRecord = categories.getPointByIndex(status);

				// chartWidth is passed as the vertical radius argument and chartHeight as the
				// horizontal one.
				Matrix translateMatrix = computeSliceInner(startAngle, pointAngles[j], chartWidth, chartHeight, dataPointRecord.getExplosion(),
						context);

				Rect outerTransformed = translateMatrix.multiply(outerBounds);
				Rect innerTransformed = translateMatrix.multiply(innerBounds);

				renderSlice(wedgeRenderer, startAngle, pointAngles[j], outerTransformed, innerTransformed, status);

				addItem(DataLabelLayout.createLayout(getCalculator(), status, categories, outerTransformed, innerTransformed, explosionOffset,
						startAngle, pointAngles[j]));

				// Each drawn slice advances the start angle by its span.
				startAngle += pointAngles[j];
			}
		}
	}

	/**
	 * Draws slice with specified parameters.
	 */
	private void renderSlice(WedgeRenderer wedgeRenderer, double startAngle, double a, Rect outerBoundsTransformed, Rect innerBoundsTransformed,
			int pt) throws Exception
	{
		// Invalid spans draw nothing.
		if (MathUtil.isInvalid(a))
			return;

		// Line-like charts draw arcs offset by explosionOffset; other charts fill the wedge
		// between the outer and inner rects.
		if (chartType.isLineLike())
			wedgeRenderer.drawArcSlices(explosionOffset, startAngle, a, outerBoundsTransformed, pt);
		else
			wedgeRenderer.drawSlice(startAngle, a, outerBoundsTransformed, innerBoundsTransformed, pt);
	}

	/**
	 * Only layouts without an explicit label position are measured; their combined shape's bounds
	 * must lie inside the context.
	 */
	private boolean fitsWithinBounds() throws Exception
	{
		Canvas2 canvas = new Canvas2();
		for (DataLabelLayout labelLayout : items)
		{
			if (labelLayout == null || labelLayout.getLabel().getPosition() != null)
				continue;

			labelLayout.attachTo(canvas);
		}

		ShapeBuilder builder = new ShapeBuilder();
		Rect countBounds = builder.build((CanvasBase)canvas);

		return context.contains(countBounds);
	}

	private void initLayout() throws Exception
	{
		// The radii must be set before the rects, which are built from them.
		arcStart = context.getCount();

		chartWidth = applyExplosion(context.getMarginLeft());
		chartHeight = applyExplosion(context.getMarginTop());
		explosionOffset = applyExplosion(context.getLineWidth());

		outerBounds = computeBounds(arcStart, chartWidth, chartHeight);
		innerBounds = createExplodedBounds(arcStart, chartWidth, chartHeight);
	}

	/**
	 * Computes inner bounds of doughnut.
	 */
	private Rect createExplodedBounds(long outerBounds, float chartHeight, float chartSizeOffset)
	{
		// Outside doughnuts, the inner rect is the centre with a zero packed size.
		Rect countBounds = new Rect(outerBounds, 0l);

		if (isDoughnut())
		{
			// The chart type must be an IntPropertyNode, whose value is the hole percentage. For
			// example, value 50 with radii 100 and 80 gives 50 and 40.
			IntPropertyNode doughnutLike = (IntPropertyNode)chartType;
			countBounds = computeBounds(outerBounds, chartHeight * (doughnutLike.getIntValue()) / 100F, chartSizeOffset
					* (doughnutLike.getIntValue()) / 100F);
		}

		return countBounds;
	}

	/**
	 * Computes arc rect from specified parameters.
	 * 
	 * @return The packed arc rect.
	 */
	private static long computeArcRect(double startAngle, double a, float chartHeight, float chartCx)
	{
		// The slice is clamped to the quadrant holding its midpoint, and the largest absolute X
		// and Y reached at the clamped ends are packed. For example, start 80 and span 30 give
		// midpoint 95, so start clamps to 90 and end stays 110; X is the full radius and Y is
		// about 0.342 of its radius. Midpoints outside 0 to 360 are not clamped.
		double endAngle = startAngle + a;

		double midVal = startAngle + a / 2.0;
		if (midVal >= 0 && midVal <= 90)
		{
			if (startAngle < 0)
				startAngle = 0;
			if (endAngle > 90)
				endAngle = 90;
		}
		else if (midVal > 90 && midVal <= 180)
		{
			if (startAngle < 90)
				startAngle = 90;
			if (endAngle > 180)
				endAngle = 180;
		}
		else if (midVal > 180 && midVal <= 270)
		{
			if (startAngle < 180)
				startAngle = 180;
			if (endAngle > 270)
				endAngle = 270;
		}
		else if (midVal > 270 && midVal <= 360)
		{
			if (startAngle < 270)
				startAngle = 270;
			if (endAngle > 360)
				endAngle = 360;
		}

		double rs = MathUtil.toRadians(startAngle);
		double re = MathUtil.toRadians(endAngle);

		return PackedFloatPair.packFloats(
				maxAbs(chartCx * (float)Math.sin(rs), chartCx * (float)Math.sin(re)),
				maxAbs(chartHeight * (float)Math.cos(rs), chartHeight * (float)Math.cos(re)));
	}

	/**
	 * @param a Float value to compare.
	 * @param b Float value to compare.
	 * @return Maximum of absolute values.
	 */
	private static float maxAbs(float a, float b)
	{
		return Math.max(Math.abs(a), Math.abs(b));
	}

	private static final int degrees90 = 90;
	private static final int degrees360 = 360;

	final protected ChartSeries getFirstSeries()
	{
		// The first visible series is cached on first use and not refreshed; the result is null
		// while there are no visible series.
		if (firstSeries == null && chartType.getVisibleSeries().size() > 0)
			firstSeries = chartType.getVisibleSeries().get(0);

		return firstSeries;
	}

	private int getSeriesCount()
	{
		return chartType.getVisibleSeries().size();
	}

	private PieChart chartType;

	private boolean isDoughnut()
	{
		return chartType.getChartType() == 9;
	}

	private double getStartAngle()
	{
		// The font override replaces the chart's first slice angle only for line-like charts.
		double startAngle = ((!chartType.isLineLike() || !context.getFont().hasOverride()) ? chartType.getFirstSliceAngle() : context.getFont()
				.getOverrideValue()) - degrees90;
		return startAngle;
	}

	/**
	 * Set by renderContent before any layout work reads it.
	 */
	private ChartRenderer context;
	private long arcStart = 0;

	private float chartWidth;
	private float chartHeight;

	/**
	 * Explosion-reduced line width, used as the arc offset and in label layouts.
	 */
	private float explosionOffset;

	private Rect outerBounds;
	private Rect innerBounds;
	private ChartSeries firstSeries;
}
