package tika.words;

import tika.words.internal.MathUtil;

/**
 * This component describes an error bar in a chart.
 * 
 */

final class ChartErrorBars extends AbstractExtensible implements Cloneable {

	/**
	 * Sets the series associated with this error object.
	 * 
	 * @param series the series to set
	 */

	final void setSeries(ChartSeries series) {
		this.series = series;
	}

	/**
	 * Make a full copy of this error bars object.
	 * 
	 * @return the object copy
	 */

	final ChartErrorBars copy() {
		// Starts as a shallow clone; each mutable member is then replaced by its own copy, while
		// series stays shared.
		ChartErrorBars result = (ChartErrorBars) memberwiseClone();

		if (format != null)
			result.format = format.copy();

		if (plusBars != null)
			result.plusBars = plusBars.copy();

		if (minusBars != null)
			result.minusBars = minusBars.copy();

		if (fixedPoint != null)
			result.fixedPoint = fixedPoint.copy();

		result.setExtensions(copyExtensions());

		if (minusValues != null)
			result.minusValues = minusValues.copy();

		if (plusValues != null)
			result.plusValues = plusValues.copy();

		return result;
	}

	/**
	 * Compute the plus and minus error bar values for each point of the source
	 * series, according to the error bar kind.
	 */

	private void computeBars() {
		// Source type 0 uses the values for both positions and sizes; any other type uses
		// categories for positions and error values for per-point sizes.
		SeriesData seriesLookup = (sourceType == 0) ? series.getValues()
				: series.getCategories();
		SeriesData errorLookup = (sourceType == 0) ? series.getValues()
				: series.getErrorValues();
		// totals is indexed by loop position, so kinds 0, 1 and 2 need one total per point.
		double[] totals = ChartRenderUtil.computeSeriesTotals(series.getChart());

		plusBars = newSeriesData(seriesLookup);
		minusBars = newSeriesData(seriesLookup);
		// Computed once before the loop; kind 2 replaces it for each point.
		double errorSize = computeFixedValue(seriesLookup);
		for (int i = 0; i < seriesLookup.getValues().getLength(); i++) {
			DataPoint value;

			// A null point adds no entry to either bar series.
			if ((value = seriesLookup.getPoint(i)) == null)
				continue;

			double x1, x2;
			double baseValue = value.getValue();
			switch (kind) {
			// Kind 2 uses a percentage of each error value, e.g. error value 50 with value7 10
			// gives 5, so base 50 yields 55 and 45 before scaling.
			case 2:
				DataPoint seriesMarker = errorLookup.getPoint(i);
				errorSize = scaleValue(seriesMarker, (float) value7);
				double offset = scaleByRange(errorSize, totals[i]);
				x1 = baseValue + offset;
				x2 = baseValue - offset;
				break;
			case 1:
				offset = scaleByRange(errorSize, totals[i]);
				x1 = baseValue + offset;
				x2 = baseValue - offset;
				break;
			// Kind 3 centres on the fixed point, not the point's value, e.g. average 20 and size 4
			// give 24 and 16 for every point.
			case 3:
				x1 = getFixedPoint().getValue() + errorSize;
				x2 = getFixedPoint().getValue() - errorSize;
				break;
			// Kind 0 looks up custom plus and minus sizes by point index; a missing entry counts
			// as zero.
			case 0:
				DataPoint plusOffset = getPlusValues().getPoint(
						value.getIndex());
				DataPoint minusOffset = getMinusValues().getPoint(
						value.getIndex());

				double plus = (plusOffset == null) ? 0 : plusOffset.getValue();
				double minus = (minusOffset == null) ? 0 : minusOffset
						.getValue();

				plus = scaleByRange(plus, totals[i]);
				minus = scaleByRange(minus, totals[i]);
				x1 = baseValue + plus;
				x2 = baseValue - minus;
				break;
			// Other kinds, including 4, place errorSize on both sides of the point value.
			default:
				x1 = baseValue + errorSize;
				x2 = baseValue - errorSize;
				break;
			}

			// Entries keep the point's own index, not the loop position.
			plusBars.getValues().add(
					new FormattedNumber2(value.getIndex(), x1, null));
			minusBars.getValues().add(
					new FormattedNumber2(value.getIndex(), x2, null));
		}
	}

	/**
	 * Divides a value by the total if the series is scaled.
	 * 
	 * @param value the value to potentially scale
	 * @param total the total for the point
	 * @return the scaled value
	 */

	private double scaleByRange(double value, double total) {
		// Unscaled charts use the value as is; a zero total yields Infinity or NaN under double
		// division.
		if (!isScaled())
			return value;
		return value / total;
	}

	/**
	 * Compute the fixed value for the error bars based on the error type: the
	 * error value itself, the standard deviation or the standard error of the
	 * series.
	 * 
	 * @param seriesLookup the series data
	 * @return the fixed error size, or 0 for other error types
	 */

	private double computeFixedValue(SeriesData seriesLookup) {
		double errorSize = 0;

		switch (kind) {
		case 1:
			// Narrowed to float first, so value7 keeps only float precision.
			errorSize = (float) value7;
			break;
		case 3:
			DataPoint fixedPoint = getFixedPoint();
			errorSize = computeStdDev(seriesLookup, fixedPoint, value7);
			break;
		case 4:
			fixedPoint = getFixedPoint();
			errorSize = computeStdError(seriesLookup, fixedPoint, value7);
			break;
		default:
			break;
		}

		return errorSize;
	}

	/**
	 * Compute the average of the series values.
	 * 
	 * @param lookup the series data
	 * @return the series average.
	 */

	private DataPoint computeAverage(SeriesData lookup) {
		int numValues = 0;
		double sum = 0;

		// The count uses the series' own values and categories, while the sum uses lookup; with no
		// counted points the average is 0.
		for (int i = 0; i < lookup.getValues().getLength(); i++) {
			DataPoint value = lookup.getPoint(i);
			DataPoint srcValue = series.getValues().getPoint(i);
			DataPoint srcCategory = series.getCategories().getPoint(i);
			if (!DataPoint.isMissing(srcValue)
					&& !DataPoint.isMissing(srcCategory))
				numValues++;
			if (!DataPoint.isMissing(value))
				sum += value.getValue();
		}

		double avg = (numValues == 0) ? 0 : sum / numValues;

		// The average point gets index 0 and the lookup's format code.
		return new FormattedNumber2(0, avg, lookup.getValues().getFormatCode());
	}

	/**
	 * Compute the standard deviation of the series around the given average,
	 * multiplied by the given factor unless it is one.
	 * 
	 * @param lookup    the series data
	 * @param average   the average of the series
	 * @param plusValue the multiplier
	 * @return the scaled standard deviation
	 */

	private static double computeStdDev(SeriesData lookup, DataPoint average,
			double plusValue) {
		int n = lookup.getValues().getLength();
		double sum = 0;

		// Divides by every position, missing ones included, e.g. 2 and 4 around 3 give sqrt(2 / 2)
		// = 1.
		for (int i = 0; i < n; i++) {
			DataPoint value;
			if (!DataPoint.isMissing(value = lookup.getPoint(i)))
				sum += (float) Math.pow(value.getValue() - average.getValue(),
						2);
		}

		double result = Math.sqrt(sum / n);

		// The multiplier is skipped when isOneValue accepts it.
		if (!MathUtil.isOneValue(plusValue)) {
			result *= plusValue;
		}

		return result;
	}

	/**
	 * Compute the standard error: the standard deviation divided by the square
	 * root of the series length.
	 * 
	 * @param lookup    the series data
	 * @param average   the average of the series
	 * @param plusValue the multiplier
	 * @return the standard error
	 */

	private static double computeStdError(SeriesData lookup, DataPoint average,
			double plusValue) {
		int n = lookup.getValues().getLength();
		double stdDev = computeStdDev(lookup, average, plusValue);
		// e.g. a standard deviation of 2 over 4 points gives 1.
		double error = stdDev / Math.sqrt(n);

		return error;
	}

	/**
	 * Scales the value point by the given percentage.
	 * 
	 * @param seriesMarker the value point to convert
	 * @param f            the scaling value
	 * @return the scaled value
	 */

	private static double scaleValue(DataPoint seriesMarker, float f) {
		if (DataPoint.isMissing(seriesMarker))
			return 0;
		// e.g. 50 with f = 10 gives 5; a missing point gives 0.
		return seriesMarker.getValue() * f / 100f;
	}

	/**
	 * Create an empty series data object whose number format code matches the
	 * original series.
	 * 
	 * @param values the original series data
	 * @return an empty series with an appropriate format code
	 */

	private static SeriesData newSeriesData(SeriesData values) {
		SeriesData newData = new SeriesData();

		// Starts empty with the source point count and format code; computeBars adds the points
		// afterwards.
		newData.setValues(new DataSeries(2, false));
		newData.getValues().setPointCount(values.getValues().getLength());
		newData.getValues().setFormatCode(values.getValues().getFormatCode());

		return newData;
	}

	/**
	 * Returns the direction of the error bars.
	 * 
	 * @return the error bar direction
	 */

	final int getDirection() {
		return direction;
	}

	/**
	 * Sets the direction of the error bars.
	 * 
	 * @param endStyle new direction
	 */

	final void setDirection(int endStyle) {
		this.direction = endStyle;
	}

	/**
	 * Returns the value source for error bars.
	 * 
	 * @return the source of error bar values
	 */

	final int getSourceType() {
		return sourceType;
	}

	/**
	 * Sets the error bar source type.
	 * 
	 * @param type the error bar source type
	 */

	final void setSourceType(int type) {
		this.sourceType = type;
	}

	/**
	 * Returns the type of error bar desired.
	 * 
	 * @return the error bar type
	 */

	final int getKind() {
		return kind;
	}

	/**
	 * Sets the type of error bar.
	 * 
	 * @param actualType the error bar type
	 */

	final void setKind(int actualType) {
		this.kind = actualType;
	}

	/**
	 * Returns an object that contains the minus swing values for the error
	 * bars.
	 * 
	 * @return the minus values
	 */

	final SeriesData getMinusValues() {
		if (minusValues == null)
			minusValues = new SeriesData();
		return minusValues;
	}

	/**
	 * Returns an object that contains the values for the error bars.
	 * 
	 * @return the error values
	 */

	final SeriesData getPlusValues() {
		if (plusValues == null)
			plusValues = new SeriesData();
		return plusValues;
	}

	/**
	 * Returns whether this error is custom.
	 * 
	 * @return the custom flag
	 */

	final boolean isCustom() {
		return custom;
	}

	/**
	 * Sets whether this error is custom.
	 * 
	 * @param useCustom new custom value
	 */

	final void setCustom(boolean useCustom) {
		this.custom = useCustom;
	}

	/**
	 * Returns the format for these error bars.
	 * 
	 * @return the format
	 */

	final ShapeProperties2 getFormat() {
		if (format == null)
			format = new ShapeProperties2();
		return format;
	}

	/**
	 * Returns the fixed value to use for computing the height of the error
	 * bars.
	 * 
	 * @return the value for this error bars
	 */

	final double getValue7() {
		return value7;
	}

	/**
	 * Sets the error bar scale value. Interpretation depends on the error type.
	 * 
	 * @param errorValue the new error value
	 */
	final void setValue(double errorValue) {
		this.value7 = errorValue;
	}

	/**
	 * Returns the plus series data to use for this error bar.
	 * 
	 * @return the data to use for plotting the error bars
	 */

	final SeriesData getPlusBars() {
		// computeBars fills both plus and minus bars, so either getter computes both once; nothing
		// here clears the cache, so later setter calls leave them unchanged.
		if (plusBars == null)
			computeBars();
		return plusBars;
	}

	/**
	 * Returns the minus series data to use for this error bar.
	 * 
	 * @return the data to use for plotting the error bars
	 */

	final SeriesData getMinusBars() {
		if (minusBars == null)
			computeBars();
		return minusBars;
	}

	/**
	 * For standard and custom error bars, get the point about which bars are
	 * constructed. Generated from the series average.
	 * 
	 * @return the fixed point for error bars
	 */

	final DataPoint getFixedPoint() {
		// Cached on first use; the source type and series must be set before this is first called.
		if (fixedPoint == null) {
			fixedPoint = computeAverage((sourceType == 0) ? series.getValues()
					: series.getCategories());
		}
		return fixedPoint;
	}

	/**
	 * Returns <code>true</code> if the error bar indicates to draw upper errors
	 * based on the value of direction
	 * 
	 * @return <code>true</code> if the error bar should show positive errors.
	 */

	final boolean isPlusEnabled() {
		// Direction 0 draws both sides, 2 only plus, 1 only minus.
		return direction == 0 || direction == 2;
	}

	/**
	 * Return <code>true</code> if the error bar indicates to draw lower errors
	 * based on the value of direction
	 * 
	 * @return <code>true</code> if the error bar should show negative errors.
	 */

	final boolean isMinusEnabled() {
		return direction == 0 || direction == 1;
	}

	/**
	 * Determines whether the error bars are drawn from the fixed point.
	 * 
	 * @return <code>true</code> if the error kind uses the fixed point.
	 */

	final boolean isCustomSource() {
		return kind == 3;
	}

	/**
	 * Determines whether this is a scaled chart.
	 * 
	 * @return true if the chart is scaled
	 */

	private boolean isScaled() {
		// Property 12 must be an Integer; 1 marks a scaled chart.
		return ((Integer) series.getChart().getChartData().getProperty(12)) == 1;
	}

	private int direction;
	/**
	 * Defaults to categories, since only 0 selects the values.
	 */
	private int sourceType = 1;
	private int kind;
	private SeriesData minusValues;
	private SeriesData plusValues;
	private boolean custom;
	private ShapeProperties2 format;
	private double value7;
	private ChartSeries series;

	private DataPoint fixedPoint;
	private SeriesData minusBars;
	private SeriesData plusBars;

	private Object memberwiseClone() {
		try {
			// The class implements Cloneable; a CloneNotSupportedException is rethrown as an
			// unchecked exception.
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
