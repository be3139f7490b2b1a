package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.Rect;
import tika.words.internal.RegexPattern;

import java.util.ArrayList;

final class DateTickGenerator extends HintingPolicy
{
	DateTickGenerator(ChartAxis axis)
	{
		super(axis);
	}

	// Adds the specified amount to the date value in the specified unit (1 = days, 2 = months, 3 = years):
	private static DateTimeValue advanceDate(DateTimeValue date, double amount, int unit)
	{
		DateTimeValue copy;

		// Any unit other than 1 or 3, including 0, counts as months; month and year amounts are
		// truncated, so 1.9 becomes 1.
		switch (unit)
		{
			case 1: // add n days to the date:
				copy = date.addDays(amount); break;

			case 3: // add n years to the date:
				copy = date.addYears((int)amount); break;

			default: // add n months to the date:
				// Example: Apr 30 plus one month steps to May 1, then Jun 1, then back to May 31.
				if (date.getDay() == DateTimeValue.getDaysInMonth(date.getYear(), date.getMonth()))
					// the date is the last day of its month, so step into the next month, add the months
					// and step back one day to land on the last day of the target month:
					copy = date.addDays(1.0).addMonths((int)amount).addDays(-1.0);
				else
					copy = date.addMonths((int)amount);
				break;
		}

		return copy;
	}

	// Returns an array of CellValue items representing the major tick values for this axis:
	@Override
	protected final CellValue[] adjust(CellValue[] points) throws Exception
	{
		adjustUnits(points);

		// Find the first and last dates of the scale:
		DateTimeValue minimum = findMinimum(points);
		DateTimeValue maximum = findMaximum(points);

		// Compute the number of ticks to be placed within the specified axis-scale:
		int count = 1;

		// Count starts at 1, so the scale always has at least one tick; e.g. Jan 1 to Jan 4 in
		// days gives 3 (Jan 1, 2, 3).
		if (DateTimeValue.isBefore(advanceDate(minimum.getDatePart(), 1.0, getBaseTimeUnit()), maximum))
		{
			// Each step is recomputed from the minimum rather than from the previous step, so
			// month-end adjustments don't pile up.
			for (DateTimeValue step = minimum; DateTimeValue.isBefore(step, maximum); step = advanceDate(minimum.getDatePart(), count, getBaseTimeUnit()))
				count++;
		}

		// Create the corresponding date-time ticks, and convert them to CellValue objects:
		DateTimeValue start = new DateTimeValue(minimum.getYear(), minimum.getMonth(), minimum.getDay());
		DateTimeValue date = start;
		DateTimeValue origin = start;
		CellValue[] ticks = new CellValue[count];
		int tick = 1;

		for (int i = 0; i < ticks.length; i++)
		{
			// Only base-unit steps that land on a major-unit boundary get a formatted label; the
			// others become plain value nodes.
			if (DateTimeValue.areEqual(origin, date))
			{
				ticks[i] = new FormattedNumber2(i, date.toSerialValue(), axis.getFormatCode(), axis.getDisplayUnit().getUnitValue());
				// The next label origin is also measured from the start, times the tick count, to
				// avoid drift.
				origin = advanceDate(start, (tick++) * getMajorUnit(), getMajorUnitScale());
			}
			else
				ticks[i] = new NumericValueNode(i, date.toSerialValue(), false);

			// Advance to the next value in the series:
			date = advanceDate(start, (i + 1), getBaseTimeUnit());
		}

		return withExtraPoint(ticks);
	}

	// Computes the base, major and ticklabel parameters if they haven't already been assigned:
	private void adjustUnits(CellValue[] points) throws Exception
	{
		// Nothing to derive once both units are set and the major unit is fixed.
		if (axis.getBaseTimeUnit() != 0 && axis.getMajorUnitScale() != 0 && !axis.getMajorUnitIsAuto())
			return;

		DateTimeValue minimum = findMinimum(points);
		DateTimeValue maximum = findMaximum(points);
		int divisionLimit = computeDivisionCount(points); // get the number of labels that fit along the axis:
		int days = Math.abs(DateTimeValue.subtract(maximum, minimum).getDays()); // results in the number of days between minimum and maximum.
		// With two or fewer points there is no useful mean gap, so only the label fit counts; e.g.
		// 100 days over 11 points gives 10.
		int mean = (points.length > 2) ? days / (points.length - 1) : 0;
		// A divisionLimit of 0 is treated as 1 in this integer division.
		int desired = Math.max(mean, days / Math.max(divisionLimit, 1));

		// && binds tighter: this is desired == 0 || (desired > 1 && divisionLimit > days).
		if (desired == 0 || desired > 1 && divisionLimit > days)
			desired = 1;

		// 28 days is the shortest month, matching the month threshold in setBaseUnitFromData; e.g.
		// desired 60 gives about 2.14 months before rounding.
		double years = MathUtil2.round(desired / 365.0);
		double months = MathUtil2.round(desired / 28.0);
		// Read before setMajorScale, which sets the scale and would hide that it was automatic.
		boolean auto = axis.getMajorUnitScale() == 0;

		setMajorScale(auto, years, months);
		// Must run before chooseScale, which reads the base unit.
		setBaseUnitFromData(points);
		chooseScale(years, months, desired, auto, days, divisionLimit);
	}

	private void chooseScale(double years, double months, int desired, boolean auto, int days, int divisionLimit)
	{
		// An automatic major unit is sized in whatever scale is now set.
		if (axis.getMajorUnitIsAuto())
		{
			switch (getMajorUnitScale())
			{
				case 2: setMajorUnit((int)months); break;
				case 3: setMajorUnit((int)MathUtil2.round(years)); break;
				default: setMajorUnit(desired); break;
			}

			return;
		}

		if (auto)
		{
			// A day base unit moves to months or years only when day-sized major steps would not
			// fit.
			if (getBaseTimeUnit() == 1)
				if (days / getMajorUnit() <= divisionLimit)
					setMajorUnitScale(1);
				else if (days / (getMajorUnit() * 28.0) <= divisionLimit)
					setMajorUnitScale(2);
				else
					setMajorUnitScale(3);
			else
				setMajorUnitScale(getBaseTimeUnit());
		}
	}

	// Sets the value of BaseTimeUnit from the smallest gap between the dates of the points array:
	private void setBaseUnitFromData(CellValue[] points)
	{
		if (axis.getBaseTimeUnit() == 0)
		{
			int days = minimumDayGap(points);

			if (days >= 365.0)
				setBaseTimeUnit(3);
			else if (days >= 28.0)
				setBaseTimeUnit(2);
			else
				setBaseTimeUnit(1);
		}
	}

	// Picks the major unit scale from the year and month spans when the scale is automatic:
	private void setMajorScale(boolean auto, double years, double months)
	{
		if (auto)
			if (years >= 1d)
				setMajorUnitScale(3);
			else if (months >= 1d)
				setMajorUnitScale(2);
			else
				setMajorUnitScale(1);
	}

	// Returns the smallest gap in days between consecutive date points, at most 365:
	private static int minimumDayGap(CellValue[] points)
	{
		DateTimeValue previous = new DateTimeValue();
		// Starting at 365 means that with fewer than two counted points the base unit falls to
		// years.
		int gap = 365;

		for (int i = 0; i < points.length; i++)
		{
			CellValue point;

			// Skip all null points:
			if ((point = points[i]) == null)
				continue;

			// Skip all NaN points and points that aren't marked:
			if (Double.isNaN(point.getValue()) || !point.isBlank())
				continue;

			// Compute the current date, and compare it with the previous one:
			DateTimeValue current = DateTimeValue.fromSerialValue(points[i].getScale());

			if (i > 0)
				gap = Math.min(gap, Math.abs(DateTimeValue.subtract(previous, current).getDays()));

			previous = current;
		}

		return gap;
	}

	private int computeDivisionCount(CellValue[] points) throws Exception
	{
		RenderContext context = axis.getRenderContext();
		Rect bounds = axis.getMetrics();
		float halfTextSize = ChartRenderUtil.measureLeadingPoints(axis.getTextFormatting(), context);
		// Diagonal of a square with side halfTextSize, the extent of text turned 45 degrees; 10
		// gives about 14.14.
		float halfRotHeight = (float)Math.sqrt(2f * halfTextSize * halfTextSize);
		FontKey fontKey = context.getCursor().getStyle().getFontKey();
		ParagraphProperties paragraphProperties = context.getCursor().getStyle().getParagraphProperties();
		PresetAxisLayout axisLayout =  context.getCursor().getAxisLayout();

		LineProperties lineProperties;

		// Only rotated labels need the longest word measured.
		if ((lineProperties = (LineProperties)axis.getTextFormatting().getRootStyle().getProperty(8)) != null && MathUtil.isNonZero(lineProperties.toDegrees()))
		{
			String longestTickLabel = findLongestLabel(points);
			TextFitOptions fitOptions = new TextFitOptions(axis.getTextFormatting(), axis.getScalingOptions(), fontKey, paragraphProperties, axisLayout, bounds.getWidth());
			TextFitResult textMetrics = TextFitResult.measure(ChartRenderUtil.splitLines(longestTickLabel), fitOptions, context, true);
			halfRotHeight = halfTextSize / 2f + Math.max(textMetrics.getSize().getWidth(), halfRotHeight);
			halfTextSize = Math.max(halfTextSize, textMetrics.getSize().getHeight());
		}

		// Value axes stack labels along their height; other axes lay them along the width using
		// the rotated extent. The cast truncates.
		return (int)((axis.isValueAxisKind() ? bounds.getHeight() : bounds.getWidth()) / (axis.isValueAxisKind() ? halfTextSize : halfRotHeight));
	}

	private String findLongestLabel(CellValue[] points) throws Exception
	{
		FormattedNumber2 first = CollectionUtil.safeCast(points[0], FormattedNumber2.class);
		String longest = "";
		float max = 0;
		String format = ChartRenderUtil.chooseFormat(
			axis.getFormatCode(),
			(axis.getNumberFormatSource() == null || axis.getNumberFormatSource().isSourceLinked()),
			(first == null) ? null : first.getFormatCode(),
			axis.getChart().getChartSpace().getWorkbook().getDefaultNumberFormat().getFormatCode());

		for (CellValue fp : points)
		{
			// Skip all null points:
			if (fp == null)
				continue;

			// Skip all NaN points and points that aren't marked:
			if (Double.isNaN(fp.getValue()) || !fp.isBlank())
				continue;

			// Format the date, and measure each of its words:
			String formatted = ChartRenderUtil.formatWithPattern(DateTimeValue.fromSerialValue(fp.getScale()), format);
			RegexPattern pattern;

			// Labels can break at spaces and commas, so the widest single word is what must fit.
			for (String s : pattern = new RegexPattern("[\\s,]").split(formatted))
			{
				float width;

				if ((width = ChartRenderUtil.measureTextWidth(s, axis.getTextFormatting(), axis.getRenderContext())) > max)
				{
					max = width;
					longest = s;
				}
			}
		}

		return longest;
	}

	@Override
	protected final double transform(double value) throws Exception
	{
		// Values pass through unchanged unless the first major tick is marked.
		if (!getMajorTicks()[0].isBlank())
			return value;

		DateTimeValue date = DateTimeValue.fromSerialValue(value).getDatePart();
		DateTimeValue origin = DateTimeValue.fromSerialValue(getMin()).getDatePart();

		switch (getBaseTimeUnit())
		{
			case 2:
				// Snaps to whole months from the axis minimum, ignoring the day; e.g. origin Jan
				// 31 and value Mar 15 give Mar 31.
				date = advanceDate(origin, (date.getYear() - origin.getYear()) * 12 + (date.getMonth() - origin.getMonth()), 2);
				break;

			case 3:
				date = advanceDate(origin, (date.getYear() - origin.getYear()), 3);
				break;
		}

		return date.toSerialValue();
	}

	@Override
	protected final CellValue[] computeMinorTicks() throws Exception
	{
		double minorUnit = axis.getMinorUnit();

		// an automatic minor unit is half the major unit on category axes, and a fifth of it otherwise:
		if (axis.getMinorUnitIsAuto())
			minorUnit = axis.isCategoryAxis() ? getMajorUnit() / 2.0 : getMajorUnit() / 5.0;

		// keep the minor interval at least 1:
		if (minorUnit < 1)
			minorUnit = 1;

		// find the first and last dates of the scale:
		DateTimeValue minimum = findMinimum(getMajorTicks());
		DateTimeValue maximum = findMaximum(getMajorTicks());
		DateTimeValue date = minimum;
		int i = 0;
		ArrayList<CellValue> ticks = new ArrayList<>();

		// create the corresponding date-time ticks, and convert them to CellValue objects:
		while (DateTimeValue.isBeforeOrEqual(date, maximum))
		{
			CollectionUtil.add(ticks, new FormattedNumber2(i, date.toSerialValue(), "", axis.getDisplayUnit().getUnitValue()));
			i++;

			// advance to the next value in the series:
			date = advanceDate(minimum.getDatePart(), minorUnit * i, axis.getMinorUnitScale());
		}

		return ticks.toArray(new CellValue[0]);
	}

	@Override
	protected final NumericValueNode createExtraPoint(CellValue[] points)
	{
		// The extra point goes before the first point on a reversed axis and after the last
		// otherwise, one base unit outward.
		int index = axis.getReverseOrder() ? 0 : points.length;
		CellValue last = lastPoint(points);
		float point = shiftValue(last, axis.getReverseOrder() ? -1 : 1, getBaseTimeUnit());
		boolean visible = isLastTickVisible(points, point);

		return new NumericValueNode(index, point, visible);
	}

	// Returns true if the tick lies one major unit past the visible point at the edge of the axis:
	private boolean isLastTickVisible(CellValue[] points, float tick)
	{
		CellValue point;

		if ((point = findEdgeVisiblePoint(points)) == null)
			return false;

		// Visible only when it lands exactly one major unit past the edge point.
		return MathUtil.areEqual(tick, shiftValue(point, getMajorUnit(), getMajorUnitScale()));
	}

	// Returns the first visible point counted from the far end of the axis:
	private CellValue findEdgeVisiblePoint(CellValue[] points)
	{
		if (axis.getReverseOrder())
		{
			for (int i = 0; i < points.length; i++)
				if (points[i].isVisible())
					return points[i];
		}
		else
		{
			for (int i = points.length - 1; i >= 0; i--)
				if (points[i].isVisible())
					return points[i];
		}

		return null;
	}

	// Returns the point's date advanced by the given amount of the given unit:
	private static float shiftValue(CellValue fp, double adjust, int unit)
	{
		return advanceDate(DateTimeValue.fromSerialValue(fp.getValue()), adjust, unit).toSerialValue();
	}

	private DateTimeValue findMinimum(CellValue[] points)
	{
		// Stays MIN_VALUE when every point is NaN.
		DateTimeValue actual = DateTimeValue.MIN_VALUE;
		int i;

		if (axis.getScaling().getMinimum().isAuto())
		{
			for (i = 0; i < points.length; i++)
			{
				CellValue fp;

				if (!Double.isNaN((fp = points[i]).getValue()))
				{
					actual = DateTimeValue.fromSerialValue(points[i].getValue());
					break;
				}
			}
		}
		else
			actual = DateTimeValue.fromSerialValue(axis.getScaling().getMinimum().getValue());

		// Adjust for the scale unit, and align the value with the earliest point on the scale:
		return ChartRenderUtil.adjustFormatFraction(actual, getBaseTimeUnit());
	}

	private DateTimeValue findMaximum(CellValue[] points)
	{
		DateTimeValue actual = DateTimeValue.MAX_VALUE;
		int i;

		if (axis.getScaling().getMaximum().isAuto())
		{
			for (i = points.length - 1; i >= 0; i--)
			{
				CellValue fp;

				if (!Double.isNaN((fp = points[i]).getValue()))
				{
					actual = DateTimeValue.fromSerialValue(points[i].getValue());
					break;
				}
			}
		}
		else
			actual = DateTimeValue.fromSerialValue(axis.getScaling().getMaximum().getValue());

		// Unlike the minimum, the maximum is not aligned to the base unit.
		return actual;
	}
}
