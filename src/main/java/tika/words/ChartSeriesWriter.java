package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedPoint;
import tika.words.internal.ShapeElement;

/**
 * Writes the data series to a chart canvas. Handles error bars.
 * 
 */

final class ChartSeriesWriter {
	/**
	 * Constructs a writer for one chart group.
	 * 
	 * @param chart the chart group
	 */

	ChartSeriesWriter(ChartGroup2 chart) {
		this.chart = chart;
	}

	/**
	 * Write the series data. Applies error bars if necessary.
	 * 
	 * @param renderer renderer for this series.
	 * @param context  rendering context
	 * @throws Exception if anything goes wrong
	 */

	final void writeSeries(ChartRenderer renderer, RenderContext3 context)
			throws Exception {

		// Only a renderer with exactly one column gets error bars; otherwise nothing is pushed or
		// written.
		if (renderer.getColumnCount() != 1)
			return;

		// Every series canvas is written inside this push and the matching pop.
		context.push(context.pointAt(14));
		writeAllSeries(renderer, context);
		context.pop();
	}

	/**
	 * Write all series in this renderer.
	 * 
	 * @param renderer the chart renderer
	 * @param context  rendering context
	 * @throws Exception if anything goes wrong
	 */

	private void writeAllSeries(ChartRenderer renderer, RenderContext3 context)
			throws Exception {

		for (int n = 0; n < chart.getSeries().size(); n++) {
			ChartSeries series = (ChartSeries) chart.getSeries().get(n);
			long offset = seriesOffset(renderer, n);
			// Each series gets its own canvas, popped at the end of the loop, so its pen offset
			// applies only to that series.
			context.append(new Canvas2());
			// A zero offset leaves the pen unset, so no translation is applied.
			if (!PackedPoint.isZeroPacked(offset)) {
				context.current().setPen(new Matrix());
				Matrix matrix = context.current().getPen();
				// The low 32 bits of the packed value hold the X float bits; Y is read with
				// unpackY.
				matrix.translatePacked(Float.intBitsToFloat((int) offset),
						PackedPoint.unpackY(offset));
			}
			for (int i = 0; i < series.getPointCount(); i++) {
				DataPoint value = series.getValues().getPoint(i);
				DataPoint category = series.getCategories().getPoint(i);
				// Points with a missing value or category get no bars; one point may get both
				// category and value bars.
				if (!DataPoint.isMissing(value)
						&& !DataPoint.isMissing(category)) {
					if (series.getCategoryData() != null)
						addErrorBars(renderer, series.getCategoryData(),
								context, value, category);
					if (series.getValueData() != null)
						addErrorBars(renderer, series.getValueData(), context,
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

	private static void addErrorBars(ChartRenderer renderer,
			ChartErrorBars errorBars, RenderContext3 context,
			DataPoint value, DataPoint category) throws Exception {
		// Kind 3 starts the bar from the fixed point in the chosen coordinate; other kinds start
		// from the data point.
		long mainPt = errorBars.isCustomSource() ? offsetValue(renderer,
				errorBars.getSourceType(), errorBars.getFixedPoint(), value,
				category) : renderer.computeX(value.getValue(),
				category.getValue());

		if (errorBars.isPlusEnabled())
			drawErrorBar(renderer, errorBars, context, mainPt, value, category,
					errorBars.getPlusBars().getPoint(value.getIndex()));
		if (errorBars.isMinusEnabled())
			drawErrorBar(renderer, errorBars, context, mainPt, value, category,
					errorBars.getMinusBars().getPoint(value.getIndex()));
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

	private static long offsetValue(ChartRenderer renderer, int field,
			DataPoint fixedPoint, DataPoint value, DataPoint category)
			throws Exception {
		// Field 0 replaces the value coordinate with fixedPoint, field 1 replaces the category;
		// any other field uses the point unchanged.
		return renderer.computeX(field == 0 ? fixedPoint.getValue()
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

	private long seriesOffset(ChartRenderer renderer, int n) throws Exception {
		// Only non-stacked floating bar charts shift each series; all others return zero, meaning
		// no offset.
		if (!chart.isFloatingBarType())
			return 0;
		if (ChartRenderUtil.isStackedChart(chart))
			return 0;

		ChartAxisSeries barChart = (ChartAxisSeries) chart;
		int numSeries = barChart.getSeries().size();
		float binWidth = renderer.measure(numSeries, barChart.getSetting11(),
				barChart.getSetting17());
		float offset = binWidth * numSeries;
		// e.g. bin width 10 with 3 series gives (10 - 30) / 2 = -10, plus the bar offset for
		// series n.
		float bias = (binWidth - offset) / 2
				+ BarChartRenderer.computeBarOffset(binWidth, numSeries, n,
						barChart.getSetting17(), barChart.getPrimaryAxis()
								.getReverseOrder());

		// Setting 15 equal to 0 shifts along Y by -bias; any other value shifts along X by bias.
		if (barChart.getSetting15() == 0)
			return PackedPoint.packFloats(0, -bias);
		else
			return PackedPoint.packFloats(bias, 0);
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

	private static void drawErrorBar(ChartRenderer renderer,
			ChartErrorBars errorBars, RenderContext3 context,
			long mainPt, DataPoint value, DataPoint category,
			DataPoint errorBar) throws Exception {
		long barPt = offsetValue(renderer, errorBars.getSourceType(), errorBar,
				value, category);
		ShapeElement shape;

		// Custom bars are a single line with no end cap.
		if (errorBars.isCustom())
			shape = ShapeElement.fromPoint(mainPt, barPt);
		else {
			// When main and bar points share X, the bar is vertical and its cap spans X; otherwise
			// the cap spans Y.
			boolean useX = MathUtil.isNearZero(Float.intBitsToFloat((int) mainPt)
					- Float.intBitsToFloat((int) barPt));
			// The cap is centred on the bar end, e.g. a marker width of 6 gives 3 on each side.
			float gapSize = context.getCursor().markerWidth;

			long points[] = new long[4];
			points[0] = mainPt;
			points[1] = barPt;
			points[2] = useX ? PackedPoint.packFloats(
					Float.intBitsToFloat((int) barPt) - gapSize / 2,
					PackedPoint.unpackY(barPt)) : PackedPoint.packFloats(
					Float.intBitsToFloat((int) barPt), PackedPoint.unpackY(barPt)
							- gapSize / 2);
			points[3] = useX ? PackedPoint.packFloats(
					Float.intBitsToFloat((int) barPt) + gapSize / 2,
					PackedPoint.unpackY(barPt)) : PackedPoint.packFloats(
					Float.intBitsToFloat((int) barPt), PackedPoint.unpackY(barPt)
							+ gapSize / 2);

			// Points 0 and 1 form the stem, points 2 and 3 the cap.
			shape = ShapeElement.fromLongArray(points, false, false);
		}

		ChartRenderUtil.renderSeriesFormat(shape, errorBars.getFormat(), null,
				context.getCursor().getState(), 0);
		context.current().addShape(shape);
	}

	private ChartGroup2 chart;
}
