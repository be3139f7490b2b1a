/*
 * Holds the error-bar settings of one chart series and lazily builds the plus and minus range
 * caches from that series' data. The first call to getPlusRange or getMinusRange runs
 * computeValues, which fills both caches at once. It picks the values or category source by
 * source, reads per-point absolute totals from the chart, and offsets each point according to
 * errorType. getAverage is cached the same way. setSeries must be called before any of these
 * computed getters. Once filled, the caches are not cleared by any setter here.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class ErrorBars extends BaseNode implements Cloneable
{
	final void setSeries(ChartSeries value)
	{
		series = value;
	}

	/**
	 * The clone first shares every field. Each non-null nested object is then replaced with its
	 * own copy, so changing the copy leaves the original intact; series stays shared.
	 */
	final ErrorBars copy()
	{
		ErrorBars e = (ErrorBars)memberwiseClone();

		if (formatting != null)
			e.formatting = formatting.copy();

		if (plusRange != null)
			e.plusRange = plusRange.copy();
		if (minusRange != null)
			e.minusRange = minusRange.copy();

		if (average != null)
			e.average = average.clonePoint();

		e.setExtensions(copyExtensions());

		if (minusValues != null)
			e.minusValues = minusValues.copy();
		if (plusValues != null)
			e.plusValues = plusValues.copy();

		return e;
	}

	private void computeValues()
	{
		// With source 0, both the values and the formats come from the values source. Any other
		// source (the default is 1) reads the values from the category source and the formats from
		// the format source.
		SeriesValues values = (source == 0 ? series.getValuesSource() : series.getCategorySource());
		SeriesValues formats = (source == 0 ? series.getValuesSource() : series.getFormatSource());

		double[] counts = AxisFormats.absoluteTotals(series.getChart());

		plusRange = createEmptyCache(values);
		minusRange = createEmptyCache(values);

		// Only error types 1, 3 and 4 get a non-zero amount here; every other type gets 0.
		double amt = computeAmount(values);

		for (int i = 0; i < values.getData().getLength(); ++i)
		{
			ChartValuePoint b1 = values.getPoint(i);
			// Null points add nothing to either range, so a range can hold fewer points than its
			// declared length.
			if (b1 == null)
				continue;

			double plusValue = b1.getValue();
			double minusValue = b1.getValue();

			switch (errorType)
			{
				case 0: // custom plus/minus values
					// Custom values are looked up by the point's own index rather than the loop
					// position, and a missing custom point counts as 0.
					plusValue += adjustForCount(getPlusValues().getPoint(b1.getIndex()) == null ? 0 : getPlusValues().getPoint(b1.getIndex()).getValue(), counts[i]);
					minusValue -= adjustForCount(getMinusValues().getPoint(b1.getIndex()) == null ? 0 : getMinusValues().getPoint(b1.getIndex()).getValue(), counts[i]);
					break;
				case 1: // fixed amount
				{
					double adjusted = adjustForCount(amt, counts[i]);
					plusValue += adjusted;
					minusValue -= adjusted;
					break;
				}
				// This case replaces amt on each pass. For example, with a point value of 40 and
				// an amount of 10, the offset is 4, giving 44 and 36 before any count adjustment.
				case 2: // percentage of the point value
					ChartValuePoint b2 = formats.getPoint(i);
					amt = percentOf(b2, (float)amount);
					amt = adjustForCount(amt, counts[i]);
					plusValue += amt;
					minusValue -= amt;
					break;
				// Bars are centered on the series average rather than on the point: with an
				// average of 20 and amt of 5, every point gets 25 and 15.
				case 3: // standard deviation around the average
					plusValue = getAverage().getValue() + amt;
					minusValue = getAverage().getValue() - amt;
					break;
				// Type 4 lands here and uses the standard error. Other unknown types add 0, so
				// both bars equal the point value.
				default:
					plusValue += amt;
					minusValue -= amt;
					break;
			}

			plusRange.getData().addPoint(new NumberFormatValue(b1.getIndex(), plusValue, null));
			minusRange.getData().addPoint(new NumberFormatValue(b1.getIndex(), minusValue, null));
		}
	}

	private double adjustForCount(double amount, double count)
	{
		// The adjustment applies only when raw chart-data value 12 equals 1; an amount of 6 with a
		// total of 3 then becomes 2.
		if (! isAdjustedByCount())
			return amount;

		return amount / count;
	}

	private double computeAmount(SeriesValues values)
	{
		double amt = 0;

		switch (errorType)
		{
			case 1:
				// The amount passes through float, so this type loses double precision.
				amt = (float)amount;
				break;
			case 3:
				amt = standardDeviation(values, getAverage(), amount);
				break;
			case 4:
				amt = standardError(values, getAverage(), amount);
				break;
		}
		return amt;
	}

	private ChartValuePoint computeAverage(SeriesValues values)
	{
		double sum = 0;
		int count = 0;

		for (int j = 0; j < values.getData().getLength(); ++j)
		{
			ChartValuePoint b = values.getPoint(j);
			ChartValuePoint b2 = series.getValuesSource().getPoint(j);
			ChartValuePoint b3 = series.getCategorySource().getPoint(j);

			// count includes points where both the values and category sources are non-NaN, while
			// sum skips NaN points of the chosen source. A sum of 30 with count 3 gives 10, and a
			// count of 0 gives 0.
			if (!(ChartValuePoint.isNaNPoint(b2)) && !(ChartValuePoint.isNaNPoint(b3)))
				++count;

			if (ChartValuePoint.isNaNPoint(b))
				continue;

			sum += b.getValue();
		}

		return new NumberFormatValue(0, count == 0 ? 0 : sum / count, values.getData().getFormatCode());
	}

	private static double standardDeviation(SeriesValues values, ChartValuePoint average, double amount)
	{
		int n = values.getData().getLength();
		double sum = 0;
		for (int i = 0; i < n; ++i)
		{
			ChartValuePoint b = values.getPoint(i);
			if (ChartValuePoint.isNaNPoint(b))
				continue;

			// Each squared deviation is rounded to float before it is added. The sum is divided by
			// the full length n, including skipped points, and an amount of zero means a
			// multiplier of 1.
			sum += (float)Math.pow(b.getValue() - average.getValue(), 2);
		}
		double dev = Math.sqrt(sum / n);
		return dev * (DoubleUtil.isZero(amount) ? 1 : amount);
	}

	private static double standardError(SeriesValues values, ChartValuePoint average, double amount)
	{
		int n = values.getData().getLength();
		double dev = standardDeviation(values, average, amount);
		// The deviation already includes the amount multiplier: a deviation of 4 with n of 16
		// gives 1.
		return dev / Math.sqrt(n);
	}

	private static double percentOf(ChartValuePoint b, float percent)
	{
		if (ChartValuePoint.isNaNPoint(b))
			return 0;

		// A NaN point contributes 0; otherwise, for example, 40 at 10 percent gives 4.
		return (b.getValue() * percent / 100);
	}

	private static SeriesValues createEmptyCache(SeriesValues values)
	{
		SeriesValues v2 = new SeriesValues();

		// The cache starts empty but copies its length and format code from the source;
		// computeValues adds the points.
		v2.setData(new ChartValueCache(2, false));
		v2.getData().setLength(values.getData().getLength());
		v2.getData().setFormatCode(values.getData().getFormatCode());
		return v2;
	}

	final int getDirection()
	{
		return direction;
	}
	final void setDirection(int value)
	{
		direction = value;
	}

	final int getSource()
	{
		return source;
	}
	final void setSource(int value)
	{
		source = value;
	}

	final int getErrorType()
	{
		return errorType;
	}
	final void setErrorType(int value)
	{
		errorType = value;
	}

	final SeriesValues getMinusValues()
	{
		if (minusValues == null)
			minusValues = new SeriesValues();
		return minusValues;
	}

	final SeriesValues getPlusValues()
	{
		if (plusValues == null)
			plusValues = new SeriesValues();
		return plusValues;
	}

	final boolean isNoEndCap()
	{
		return noEndCap;
	}
	final void setNoEndCap(boolean value)
	{
		noEndCap = value;
	}

	final ChartShapeProperties getFormatting()
	{
		if (formatting == null)
			formatting = new ChartShapeProperties();

		return formatting;
	}

	final double getAmount()
	{
		return amount;
	}
	final void setAmount(double value)
	{
		amount = value;
	}

	final SeriesValues getPlusRange()
	{
		if (plusRange == null)
			computeValues();

		return plusRange;
	}

	final SeriesValues getMinusRange()
	{
		if (minusRange == null)
			computeValues();

		return minusRange;
	}

	final ChartValuePoint getAverage()
	{
		if (average == null)
			average = computeAverage((source == 0 ? series.getValuesSource() : series.getCategorySource()));

		return average;
	}

	final boolean isPlus()
	{
		// Direction 0 shows both bars, 2 shows plus only, and 1 shows minus only; any other value
		// shows neither.
		if (direction == 0 || direction == 2)
			return true;

		return false;
	}

	final boolean isMinus()
	{
		if (direction == 0 || direction == 1)
			return true;

		return false;
	}

	final boolean isStdDevType()
	{
		if (errorType == 3)
			return true;

		return false;
	}

	private boolean isAdjustedByCount()
	{
		if ((Integer)series.getChart().getChartData().getRawValue(12) == 1)
			return true;

		return false;
	}

	private int direction;
	/**
	 * The default of 1 sends computeValues and getAverage down the category and format source
	 * path.
	 */
	private int source = 1;
	private int errorType;
	private SeriesValues minusValues;
	private SeriesValues plusValues;
	private boolean noEndCap;
	private ChartShapeProperties formatting;
	private double amount;
	private ChartSeries series;
	private SeriesValues minusRange;
	private SeriesValues plusRange;
	private ChartValuePoint average;

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e); //never happens
		}
	}
}
