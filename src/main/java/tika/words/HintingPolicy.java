/*
 * Turns chart series values into major and minor tick arrays for one axis. The create factory
 * picks a subclass from the axis type. applyLabels and padEndpoints fill a points map. Category
 * axes keep one point per index, and value axes keep only the minimum and maximum. The first call
 * to getMajorTicks pads and sorts those points, passes them through the subclass's adjust hook,
 * and caches the result. Minor ticks, min, max, range, counts and crossing values are all derived
 * from that cached array. Since nothing clears the cache, points added after the first tick query
 * are ignored.
 */
package tika.words;

import java.util.Arrays;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MathUtil2;

abstract class HintingPolicy {
	ChartAxis axis;

	private CellValue[] majorTicks;

	private CellValue[] minorTicks;

	/**
	 * -1 means not yet counted; labelCount uses the same convention.
	 */
	private int visibleCount = -1;

	private int labelCount = -1;

	private FloatArrayMap<CellValue> points = new FloatArrayMap<CellValue>();

	/**
	 * Set after the first collectPoints call, so only the first collected series can set the axis
	 * format code.
	 */
	private boolean formatApplied;

	/**
	 * These three are copies taken from the axis at construction; the setters change only the
	 * copies.
	 */
	private int baseTimeUnit;

	private int majorUnitScale;

	private double majorUnit;

	/**
	 * Type 0 gives DateTickGenerator for category-text axes, type 2 gives LogAxisTickGenerator for
	 * logarithmic axes and AutoAxisScale otherwise, and every other case gives DefaultAxisScale,
	 * so the result is never null.
	 */
	static HintingPolicy create(ChartAxis axis)
	{
		HintingPolicy policy = null;

		switch (axis.getType())
		{
			case 0:
				if (axis.isCategoryTextAxis())
					policy = new DateTickGenerator(axis);
				else
					policy = new DefaultAxisScale(axis);
				break;
			
			case 2:
				if (axis.isLogarithmic())
					policy = new LogAxisTickGenerator(axis);
				else
					policy = new AutoAxisScale(axis);
				break;
			
			default:
				policy = new DefaultAxisScale(axis);
				break;
		}

		return policy;
	}

	protected HintingPolicy(ChartAxis axis)
	{
		this.axis = axis;
		this.baseTimeUnit = this.axis.getBaseTimeUnit();
		this.majorUnitScale = this.axis.getMajorUnitScale();
		this.majorUnit = this.axis.getMajorUnit();
	}

	/**
	 * Error-bar points go into the same map as the series points, so on a value axis they can
	 * widen the minimum and maximum.
	 */
	final void applyLabels(SeriesData data, ChartErrorBars errors, int pointCount)
	{
		collectPoints(data, pointCount);

		if (errors != null)
		{
			if (errors.isPlusEnabled())
			{
				collectPoints(errors.getPlusBars(), pointCount);			
			}
			if (errors.isMinusEnabled())
			{
				collectPoints(errors.getMinusBars(), pointCount);
			}
		}
	}

	/**
	 * The BubbleChart cast relies on the chart type 15 check. The widened points pass through
	 * addPoint, so they replace min or max only if they lie further out. For example, with min 3
	 * and max 10, t is 10, since min(3, 0) is 0.
	 */
	final void padEndpoints(SeriesData data, ChartGroup parent)
	{
		if (parent.getChartType() != 15)
			return;
		if (data == null)
			return;
		if (axis.getType() != 2)
			return;
		if (this.points.getCount() < 2)
			return;

		CellValue min = this.points.get(0);
		CellValue max = this.points.get(1);

		// The bubble size is read from the series point at the same index as the extreme, using
		// its scale.
		CellValue rawMin = data.getPoint(min.getIndex());
		CellValue rawMax = data.getPoint(max.getIndex());
		
		if (CellValue.isMissing(rawMin) || CellValue.isMissing(rawMax))
			return;

		BubbleChart bubbleChart = (BubbleChart)parent;

		float t = (float)(max.getValue() - Math.min(min.getValue(), 0));
		float p0 = computeOffset(bubbleChart, rawMin.getScale(), t);
		float p1 = computeOffset(bubbleChart, rawMax.getScale(), t);

		// A point's format code is carried over only when its flags equal 2, which is the case the
		// cast depends on.
		String formatMin = (min.getFlags() == 2) ? ((FormattedNumber2)min).getFormatCode() : "";
		String formatMax = (max.getFlags() == 2) ? ((FormattedNumber2)max).getFormatCode() : "";

		FormattedNumber2 lower = new FormattedNumber2(min.getIndex(), (float)(min.getScale() - p0), formatMin);
		FormattedNumber2 upper = new FormattedNumber2(max.getIndex(), (float)(max.getScale() + p1), formatMax);
		addPoint(lower);
		addPoint(upper);
	}

	/**
	 * With size representation 0 the offset grows as t times the square root of p, otherwise
	 * linearly. For example, raw 4, max value 16 and t 80 give t = 10 and p = 0.25, so the offset
	 * is 5 (square root) or 2.5 (linear), times bubbleScale/100.
	 */
	private static float computeOffset(BubbleChart bubbleChart, float raw, float t)
	{
		t /= 8;
		float p = (float)raw / bubbleChart.getMaxValue();
		if (bubbleChart.getSizeRepresentation() != 0)
			p = p * t;
		else
			p = (float)Math.sqrt(p * t * t);

		return p * (bubbleChart.getBubbleScale() / 100f);			
	}

	/**
	 * Routes each point through dest.addPoint, so the destination axis's type rules are applied
	 * again.
	 */
	final void copyPointsTo(HintingPolicy dest)
	{
		for(CellValue point : points.values())
			dest.addPoint(point);
	}

	/**
	 * Calling getMin first forces majorTicks to be computed before the field is read directly
	 * below. The binary search leaves left on the last tick at or below the value, and a tie goes
	 * to the right tick. With ticks 0, 10, 20, the value 14 gives 10 and the value 15 gives 20.
	 */
	public final double interpolate(double value) throws Exception
	{ 
		value = transform(value);

		if (value < getMin() || value > getMax())
			return value;

		int left = -1, right = majorTicks.length;
		while (right - left > 1)
		{
			int middle = (int)MathUtil2.round((double)(left + right) / 2);
			if (majorTicks[middle].getValue() <= value)
				left = middle;
			else
				right = middle;
		}

		// A value equal to the last tick leaves right past the end, so it is clamped.
		if (right >= majorTicks.length)
			right = majorTicks.length - 1;
		if (left < 0)
			left = 0;

		if (Math.abs(majorTicks[right].getValue() - value) > Math.abs(majorTicks[left].getValue() - value))
			return majorTicks[left].getValue();

		return this.getMajorTicks()[right].getValue();
	}

	protected double transform(double value) throws Exception
	{
		return value;
	}

	private void collectPoints(SeriesData data, int numPoints)
	{
		for(int i=0; i < numPoints; i++)
		{
			CellValue node = data.getPoint(i);
			if (i == 0)
				applyFormatCode(data, node);

			addPoint(node);
		}

		this.formatApplied = true;
	}

	/**
	 * Because && binds tighter than ||, this returns when the axis has an unlinked number format
	 * source or a format was already applied.
	 */
	private void applyFormatCode(SeriesData data, CellValue node)
	{
		if (axis.getNumberFormatSource() != null && !axis.getNumberFormatSource().isLinked() || this.formatApplied)
			return;

		FormattedNumber2 dateTime = CollectionUtil.safeCast(node, FormattedNumber2.class);
		String formatCode = "";
		// The point's own format code wins over the series' values format code. A general format
		// leaves the axis code unchanged.
		if (dateTime != null && dateTime.getFormatCode() != null)
			formatCode = dateTime.getFormatCode();
		else if (data.getValues() != null && data.getValues().getFormatCode() != null)
			formatCode = data.getValues().getFormatCode();

		if (!CellFormat2.isGeneralFormat(formatCode))
			axis.setFormatCode(formatCode);
	}

	/**
	 * On types 0 and 1, a later point with the same index replaces the earlier one. On type 2, key
	 * 0 holds the minimum and key 1 the maximum, and the strict comparisons keep the first point
	 * seen on a tie. A single point becomes both. Other axis types store nothing.
	 */
	private void addPoint(CellValue node)
	{
		if (node == null)
			return;

		switch (axis.getType())
		{
		case 0:
		case 1:
			points.set(node.getIndex(), node);
			break;
		
		case 2:
			if (axis.isLogarithmic() && node.getValue() <= 0)
				break;
			if (Double.isNaN(node.getValue()))
				break;

			// We need to keep track of both the maximum and minimum values.
			CellValue min = points.get(0);
			if (min == null || node.getValue() < min.getValue()) {
				points.set(0, node);
			}

			CellValue max = points.get(1);
			if (max == null || node.getValue() > max.getValue()) {
				points.set(1, node);
			}
			break;
		}
	}

	private CellValue[] computeMajorTicks() throws Exception
	{
		// Between-category axes keep their exact nonzero count. Otherwise at least two entries are
		// made, so an empty map yields two filler points.
		int maxPoints = (axis.isBetweenCategoryAxis() && points.getCount()  != 0 || points.getCount() > 2) ? points.getCount() : 2;

		CellValue[] allPoints = new CellValue[maxPoints];

		int index = 0;
		for (CellValue node : points.values())
			allPoints[index++] = node;

		// Fill any remaining positions with dummy points
		int zeroBasedIndex;
		for (zeroBasedIndex = index; zeroBasedIndex < maxPoints; zeroBasedIndex++)
		{
			// Each filler is built from the previous value, truncated to int, plus one. One stored
			// point with value 5 therefore gets a filler built from 6, and an empty map gets
			// fillers built from 0 and 1.
			int logicalIndex = (zeroBasedIndex == 0) ? 0 : (int)allPoints[zeroBasedIndex - 1].getValue() + 1;
			allPoints[zeroBasedIndex] = new NumericValueNode(zeroBasedIndex, logicalIndex);
		}

		// Ensure they're in the correct order.
		Arrays.sort(allPoints);

		return adjust(allPoints);
	}

	protected abstract CellValue[] adjust(CellValue[] points) throws Exception;

	/**
	 * When reversed, the originals shift up one slot and the extra point takes slot 0. Otherwise
	 * it is appended at the end.
	 */
	protected final CellValue[] withExtraPoint(CellValue[] tmp) throws Exception
	{
		if (!axis.isBetweenCategoryAxis())
			return tmp;
		
		CellValue[] result = new CellValue[tmp.length+1];
		System.arraycopy(tmp, 0, result, axis.getReverseOrder() ? 1 : 0, tmp.length);
		result[lastIndex(result)] = createExtraPoint(tmp);
		return result;
	}

	protected NumericValueNode createExtraPoint(CellValue[] tmp)
	{
		int extraPointId = axis.getReverseOrder() ? 0 : tmp.length;
		CellValue lastPoint = lastPoint(tmp);
		float majorTickDistance = computeStep(lastPoint, tmp);
		return new NumericValueNode(extraPointId, majorTickDistance, true);
	}

	/**
	 * A fixed major unit is used only when it is not automatic and the axis is not category text;
	 * otherwise the step is 1. For blank labels with base time unit 0, the average spacing
	 * replaces the step, including its reversed sign. For example, scales 2, 4, 6 give step 2 and
	 * an extra point at 8.
	 */
	private float computeStep(CellValue lastPoint, CellValue[] tmp)
	{
		float majorStep = (axis.getMajorUnitIsAuto() == false && !axis.isCategoryTextAxis())
			? (float)axis.getMajorUnit()
			: 1.0f;

		if (axis.getReverseOrder())
			majorStep = -majorStep;

		// Blank labels with an automatic time unit: derive the step from the spread of the existing points.
		if (tmp[0].isBlank() && axis.getBaseTimeUnit() == 0)
			majorStep = (tmp[tmp.length - 1].getScale() - tmp[0].getScale()) / (tmp.length - 1);

		return lastPoint.getScale() + majorStep;
	}

	private int lastIndex(CellValue[] result)
	{
		return axis.getReverseOrder()
			? 0
			: result.length - 1;
	}

	protected final CellValue lastPoint(CellValue[] tmp)
	{
		return tmp[lastIndex(tmp)];
	}

	/**
	 * This reads the first two major ticks for the spacing. The unit is floored at 1/100 of that
	 * spacing. If clampCount lowers the count, the unit is recomputed so the ticks still run from
	 * min to max. For example, majors 0, 10, 20 on an automatic value axis give unit 2 and 11
	 * ticks, unless clamped.
	 */
	protected CellValue[] computeMinorTicks() throws Exception
	{
		double unit = axis.getMinorUnit();
		int tickSpacing = axis.isTickMarkSpacingAuto() ? 1 : (int)axis.getTickMarkSpacing();
		double majorSpacing = Math.abs(getMajorTicks()[1].getValue() - getMajorTicks()[0].getValue());
		
		// if the minor unit is automatic, derive it from the major tick spacing
		if (axis.getMinorUnitIsAuto() || axis.isCategoryTextAxis())
			unit = axis.isCategoryAxis() ? majorSpacing/2 : majorSpacing/5;

		if (unit < majorSpacing / 100)
			unit = majorSpacing / 100;

		int numPoints = (int)MathUtil2.round(getRange() / unit);
		numPoints = clampCount(numPoints, tickSpacing);
		if (numPoints != (int)MathUtil2.round(getRange() / unit))
			unit = getRange() / numPoints;

		// Generated the minor tick arrays.
		CellValue[] result = new CellValue[numPoints + 1];
		for (int i = 0; i <= numPoints; i++)
			result[i] = new FormattedNumber2(i, getMin() + unit * i, axis.getFormatCode(), axis.getDisplayUnit().getUnitValue());

		return result;
	}

	/**
	 * numPoints / tickSpacing is integer division. For example, width 6350 with 20 points and
	 * spacing 1 gives 317.5, which is under 635, so the count becomes 10. A quotient of 0 makes
	 * the float division infinite, so there is no clamp.
	 */
	protected final int clampCount(int numPoints, int tickSpacing)
	{
		float width = axis.isValueAxisKind()
			? axis.getMetrics().getPrimarySize()
			: axis.getMetrics().getSecondarySize();
		if (width <= 0f)
			numPoints = 2;
		else if (width / (numPoints / tickSpacing) < 635.0)
			numPoints = (int)(width / 635.0);
		return numPoints;
	}

	/**
	 * This is the default used by getCrossingValue when no crossing mode matches.
	 */
	protected double fallbackCrossing() throws Exception
	{
		return getMin();
	}

	/**
	 * The array is computed once and never reset here.
	 */
	final CellValue[] getMajorTicks() throws Exception
	{
		if (majorTicks == null)
			majorTicks = computeMajorTicks();
		return majorTicks;
	}

	final CellValue[] getMinorTicks() throws Exception
	{
		if (minorTicks == null)
			minorTicks = computeMinorTicks();
		return minorTicks;
	}

	double getRange() throws Exception
	{
		return Math.abs(getMax() - getMin());
	}

	/**
	 * Min and max come from the tick array, not from the raw points.
	 */
	final double getMax() throws Exception { return getMajorTicks()[getMajorTicks().length - 1].getValue(); }
	
	final double getMin() throws Exception { return getMajorTicks()[0].getValue(); }

	final boolean hasPoints()
	{
		return points.getCount() > 0;
	}

	final int getVisibleCount() throws Exception
	{
		if (visibleCount < 0)
		{
			visibleCount = 0;
			for (CellValue node : getMajorTicks())
				if (node.isVisible())
					visibleCount++;
		}

		return visibleCount;
	}

	/**
	 * Counts ticks with nonzero flags, but reports at least 2.
	 */
	final int getLabelCount() throws Exception
	{
		if (labelCount < 0)
		{
			labelCount = 0;
			for (CellValue node : getMajorTicks())
				if (node.getFlags() != 0)
					labelCount++;

			labelCount = Math.max(2, labelCount);
		}

		return labelCount;
	}

	/**
	 * In mode 3, value-style axes clamp crossesAt into the axis option bounds: 120 with a max of
	 * 100 gives 100. Other axes offset from the first category: crossesAt 1 with a min of 1 gives
	 * 1.
	 */
	final double getCrossingValue() throws Exception
	{
		if (this.axis.getCrossAxis().getCrosses() == 3)
		{
			if (this.axis.getType() != 1 && (!this.axis.isCategoryAxis() || this.axis.isCategoryTextAxis()))
			{
				float crossesAt = (float)this.axis.getCrossAxis().getCrossesAt();
				// make sure the crossing value falls inside valid range
				if (crossesAt <= this.axis.getAxisOptions().getMax() && crossesAt >= this.axis.getAxisOptions().getMin())
					return crossesAt;
				else if (crossesAt > this.axis.getAxisOptions().getMax())
					return this.axis.getAxisOptions().getMax();
				else
					return this.axis.getAxisOptions().getMin();
			}

			// Otherwise the crossing value counts from the first category.
			return this.axis.getCrossAxis().getCrossesAt() + this.axis.getAxisOptions().getMin() - 1d; 
		}

		switch (this.axis.getCrossAxis().getCrosses())
		{		
			case 1:
				return this.axis.getAxisOptions().getMax();
			
			case 2:
				return this.axis.getAxisOptions().getMin();
			
			default:
				return fallbackCrossing();
		}
	}

	final double getTickLabelValue() throws Exception
	{
		switch (axis.getCrossAxis().getTickLabelPosition())
		{
			case 0:
				return getMax();
			
			case 1:
				return getMin();
			
			default:
				return getCrossingValue();
		}
	}

	/**
	 * Returns the live map, so changes made through it affect later tick computation.
	 */
	final FloatArrayMap<CellValue> getPoints() { return points; }

	final int getBaseTimeUnit() { return baseTimeUnit; }
	final void setBaseTimeUnit(int value) { baseTimeUnit = value; }

	final int getMajorUnitScale() { return majorUnitScale; }
	final void setMajorUnitScale(int value) { majorUnitScale = value; }

	final double getMajorUnit() { return majorUnit; }
	final void setMajorUnit(double value) { majorUnit = value; }
}
