/*
 * Draws error bars for every series of one chart group into the rendering context. prepare skips a
 * ChartPlane it has already handled, and renderWithContext pushes a context slot around
 * writeAllSeries. writeAllSeries adds one DrawCanvas per series, translated by a per-series offset
 * for bar groups, and for each valid point calls addErrorBars. addErrorBars computes the start
 * point and calls drawErrorBar for the plus and minus sides. Points are longs that pack an X float
 * in the low 32 bits, with Y read through FixedPoint.getY. The only state kept between calls is
 * preparedLayout, the last plane passed to prepare.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.ShapeNode;

/**
 * Writes the data series to a chart canvas. Handles error bars.
 * 
 */

final class ErrorBarRenderer {
	/**
	 * Constructs a writer for one chart group.
	 * 
	 * @param chart the chart group
	 */

	ErrorBarRenderer(ChartGroupBase chart) {
		// The chart group supplies the series list and, for bar groups, the layout values that
		// seriesOffset reads.
		this.chart = chart;
	}

	/**
	 * Write the series data. Applies error bars if necessary.
	 * 
	 * @param renderer renderer for this series.
	 * @param context  rendering context
	 * @throws Exception if anything goes wrong
	 */

	final void renderWithContext(ChartPlane renderer, ChartBuildContext context)
			throws Exception {

		// Only a renderer with exactly one column gets error bars; otherwise nothing is pushed or
		// written.
		if (renderer.getColumnCount() != 1)
			return;

		// Every series canvas is written inside this push and the matching pop.
		context.push(context.getSlot(14));
		writeAllSeries(renderer, context);
		context.pop();
	}

	/**
	 * Writes the error bars of the group once per chart layout: renderers that call this before
	 * each series they draw get the bars of all series the first time only.
	 * 
	 * @param renderer renderer for this series.
	 * @param context  rendering context
	 * @throws Exception if anything goes wrong
	 */

	final void prepare(ChartPlane renderer, ChartBuildContext context)
			throws Exception {
		// Planes are compared by reference, so a different plane object draws again. The plane is
		// recorded before rendering, so a plane whose column count is not 1 is also marked and
		// returns at once next time.
		if (preparedLayout == renderer)
			return;
		preparedLayout = renderer;
		renderWithContext(renderer, context);
	}

	/**
	 * Write all series in this renderer.
	 * 
	 * @param renderer the chart renderer
	 * @param context  rendering context
	 * @throws Exception if anything goes wrong
	 */

	private void writeAllSeries(ChartPlane renderer, ChartBuildContext context)
			throws Exception {

		// Series are processed in list order; the ordinal n feeds seriesOffset so each series is
		// shifted to its own slot.
		for (int n = 0; n < chart.getSeries().size(); n++) {
			ChartSeries series = chart.getSeries().get(n);
			long offset = seriesOffset(renderer, n);
			// Each series gets its own canvas, popped at the end of the loop, so its pen offset
			// applies only to that series.
			context.append(new DrawCanvas());
			// A zero offset leaves the pen unset, so no translation is applied.
			if (offset != 0L) {
				// The new canvas gets its own Transform, which is then fetched back and translated
				// by the unpacked X and Y of the offset.
				context.current().setTransform(new Transform());
				Transform matrix = context.current().getTransform();
				// The low 32 bits of the packed value hold the X float bits; Y is read with
				// unpackY.
				matrix.translate(Float.intBitsToFloat((int) offset),
						FixedPoint.getY(offset));
			}
			for (int i = 0; i < series.getPointCount(); i++) {
				// Value and category are read at the same index i from their two sources, so both
				// sources need at least getPointCount() points.
				ChartValuePoint value = series.getValuesSource().getPoint(i);
				ChartValuePoint category = series.getCategorySource().getPoint(i);
				// Points with a missing value or category get no bars; one point may get both
				// category and value bars.
				if (!ChartValuePoint.isNaNPoint(value)
						&& !ChartValuePoint.isNaNPoint(category)) {
					// Secondary bars are appended to the series canvas before primary ones.
					if (series.getSecondaryErrorBars() != null)
						addErrorBars(renderer, series.getSecondaryErrorBars(),
								context, value, category);
					if (series.getPrimaryErrorBars() != null)
						addErrorBars(renderer, series.getPrimaryErrorBars(), context,
								value, category);
				}
			}
			context.pop();
		}
	}

	/**
	 * Add error bars to the graphics write. Handles custom and standard error
	 * bars.
	 * 
	 * @param renderer  renderer object for this chart
	 * @param errorBars error bar definition
	 * @param context   the context to write into
	 * @param value     the data value
	 * @param category  the data category
	 * @throws Exception if anything goes wrong
	 */

	private static void addErrorBars(ChartPlane renderer,
			ErrorBars errorBars, ChartBuildContext context,
			ChartValuePoint value, ChartValuePoint category) throws Exception {
		// Kind 3 starts the bar from the fixed point in the chosen coordinate; other kinds start
		// from the data point.
		long mainPt = errorBars.isStdDevType() ? offsetValue(renderer,
				errorBars.getSource(), errorBars.getAverage(), value,
				category) : renderer.computeOffset(value.getValue(),
				category.getValue());

		// Plus and minus are independent. A definition with both draws two bars from the same
		// mainPt, each sized by its range point at the value's own index rather than at the loop
		// index.
		if (errorBars.isPlus())
			drawErrorBar(renderer, errorBars, context, mainPt, value, category,
					errorBars.getPlusRange().getPoint(value.getIndex()));
		if (errorBars.isMinus())
			drawErrorBar(renderer, errorBars, context, mainPt, value, category,
					errorBars.getMinusRange().getPoint(value.getIndex()));
	}

	/**
	 * Extract the correct coordinate to form an error bar position from.
	 * 
	 * @param renderer   the chart renderer for this chart
	 * @param field      indicates whether we want X or Y for the error bar
	 * @param fixedPoint the fixed point for the error bar
	 * @param value      the value to pick the correct coordinate
	 * @param category   the category for the value
	 * @return the computed point
	 * @throws Exception if anything goes wrong
	 */

	private static long offsetValue(ChartPlane renderer, int field,
			ChartValuePoint fixedPoint, ChartValuePoint value, ChartValuePoint category)
			throws Exception {
		// Field 0 replaces the value coordinate with fixedPoint, field 1 replaces the category;
		// any other field uses the point unchanged.
		return renderer.computeOffset(field == 0 ? fixedPoint.getValue()
				: value.getValue(), field == 1 ? fixedPoint.getValue()
				: category.getValue());
	}

	/**
	 * Compute the offset for each series in a chart that has multiple series.
	 * 
	 * @param renderer the chart renderer for this chart
	 * @param n        the ordinal for this series
	 * @return point containing the offset
	 * @throws Exception if anything goes wrong
	 */

	private long seriesOffset(ChartPlane renderer, int n) throws Exception {
		// Only non-stacked floating bar charts shift each series; all others return zero, meaning
		// no offset.
		if (!chart.isPieType())
			return 0;
		// Once isPieType holds, the chart is cast to BarChartGroup; groupings 1 and 2 give no
		// offset.
		if (((BarChartGroup) chart).getGrouping() == 1 || ((BarChartGroup) chart).getGrouping() == 2)
			return 0;

		BarChartGroup barChart = (BarChartGroup) chart;
		int numSeries = barChart.getSeries().size();
		// The result of measureText is used as binWidth, the width of one series, and offset below
		// is the width of all series together.
		float binWidth = renderer.measureText(numSeries, barChart.getGapWidth(),
				barChart.getOverlap());
		float offset = binWidth * numSeries;
		// e.g. bin width 10 with 3 series gives (10 - 30) / 2 = -10, plus the bar offset for
		// series n.
		float bias = (binWidth - offset) / 2
				+ BarChartRenderer.computeBarOffset(binWidth, numSeries, n,
						barChart.getOverlap(), barChart.getPrimaryAxis()
								.getReverseOrder());

		// Setting 15 equal to 0 shifts along Y by -bias; any other value shifts along X by bias.
		if (barChart.getBarDirection() == 0)
			return FixedPoint.pack(0, -bias);
		else
			return FixedPoint.pack(bias, 0);
	}

	/**
	 * Draw an error bar on the canvas.
	 * 
	 * @param renderer  renderer object for this chart
	 * @param errorBars error bar definition
	 * @param context   the context to write into
	 * @param mainPt    the point the error bar starts from
	 * @param value     the data value
	 * @param category  the data category
	 * @param errorBar  error bar size
	 * @throws Exception if anything goes wrong
	 */

	private static void drawErrorBar(ChartPlane renderer,
			ErrorBars errorBars, ChartBuildContext context,
			long mainPt, ChartValuePoint value, ChartValuePoint category,
			ChartValuePoint errorBar) throws Exception {
		// The bar's far end uses the same coordinate substitution as the start: the range point
		// replaces whichever coordinate getSource selects.
		long barPt = offsetValue(renderer, errorBars.getSource(), errorBar,
				value, category);
		ShapeNode shape;

		// Bars without end caps are a single line.
		if (errorBars.isNoEndCap())
			shape = ShapeNode.ofRange(mainPt, barPt);
		else {
			// When main and bar points share X, the bar is vertical and its cap spans X; otherwise
			// the cap spans Y.
			boolean useX = DoubleUtil.isZero(Float.intBitsToFloat((int) mainPt)
					- Float.intBitsToFloat((int) barPt));
			// The cap is centred on the bar end, e.g. a cap width of 6 gives 3 on each side.
			float gapSize = context.getMetrics().defaultLineWidth;

			long points[] = new long[4];
			points[0] = mainPt;
			points[1] = barPt;
			// With useX the cap ends move along X by half the width around barPt and keep its Y;
			// otherwise they keep X and move along Y. For example, barPt (5, 20) with width 6 and
			// useX gives cap ends (2, 20) and (8, 20).
			points[2] = useX ? FixedPoint.pack(
					Float.intBitsToFloat((int) barPt) - gapSize / 2,
					FixedPoint.getY(barPt)) : FixedPoint.pack(
					Float.intBitsToFloat((int) barPt), FixedPoint.getY(barPt)
							- gapSize / 2);
			points[3] = useX ? FixedPoint.pack(
					Float.intBitsToFloat((int) barPt) + gapSize / 2,
					FixedPoint.getY(barPt)) : FixedPoint.pack(
					Float.intBitsToFloat((int) barPt), FixedPoint.getY(barPt)
							+ gapSize / 2);

			// Points 0 and 1 form the stem, points 2 and 3 the cap.
			shape = ShapeNode.ofLongs(points, false, false);
		}

		// The stroke comes from the error bars' line format with the metrics' secondary state and
		// 0. It is set the same way on the plain line and on the capped shape.
		shape.setStroke(AxisFormats.lineStroke(errorBars.getFormatting().getLineFormat(),
				context.getMetrics().getSecondaryState(), 0));
		// The shape goes to the current canvas, the one appended for this series in
		// writeAllSeries, so it takes that series' translation.
		context.current().append(shape);
	}

	private ChartGroupBase chart;
	/**
	 * Holds the plane passed to the last prepare call; it is null until the first call.
	 */
	private ChartPlane preparedLayout;
}
