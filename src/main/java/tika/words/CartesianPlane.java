/*
 * Maps chart values onto a two-dimensional plot area and draws the axis lines, gridlines, tick
 * marks, labels and an axis title there. Points travel as packed longs: the low 32 bits hold the x
 * float and PackedPoint.unpackY reads y. valueToPosition is the one converter every drawing path
 * uses; it maps the primary axis horizontally from the left margin and the secondary axis
 * vertically from the top margin, with y flipped. computeExtents fixes the four margins in a set
 * order, and the layout builders and label drawing then read those margins. They also read
 * labelSpacing, set by refreshTickLayout, and two lazily cached packed label extents.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.StringUtil;
import tika.words.internal.Matrix;

/**
 * Two dimensional Cartesian plane of a chart.
 */
class CartesianPlane extends AbstractChartPlane
{
	/**
	 * Packed label extents of the secondary axis, filled on first use by getSecondaryEndPosition.
	 * A packed zero means not yet computed, so a result that is itself zero is recomputed on every
	 * call.
	 */
	private long cachedSecondaryEnd = 0L;
	/**
	 * Packed label extents of the primary axis. getPrimaryEndPosition fills it lazily,
	 * computeSecondaryMargin overwrites it with a result based on labelSpacing, and getLabelSkip
	 * reads its y part.
	 */
	private long cachedPrimaryEnd = 0L;
	/**
	 * Width per tick label from tickLayout.formatValue in refreshTickLayout. It stays 0 until that
	 * runs, and it serves as the plot edge for primary labels.
	 */
	private float labelSpacing;

	// Parent properties
	protected ChartTitleModel chartModel;
	/**
	 * The constructor reads both axes from this group as an AxisGroup; its area and pie-like flags
	 * change the axis line style and the label padding.
	 */
	protected ChartGroup plotData;
	/**
	 * Null until createAxisTitle runs for a chart that has a title; onPostLayout draws nothing
	 * while it is null.
	 */
	private AxisLayout axisTitle;
	/**
	 * Style id passed to the label layout for primary labels; secondary labels always use 22.
	 */
	private int titleStyleId = 22;
	
	/**
	 * Taken from flag 8 of the primary axis text metrics; when true, releaseCache leaves the text
	 * layout cache in place.
	 */
	private boolean keepsSettings;
	/**
	 * Label layout shared by margin sizing and label drawing: it yields the label spacing, label
	 * extents, skip intervals and each laid-out label.
	 */
	private AxisLabelLayout tickLayout;

	/**
	 * plotData must be an AxisGroup, otherwise the cast in the super call throws
	 * ClassCastException before any field here is set.
	 */
	CartesianPlane(ChartTitleModel chartModel, ChartGroup plotData, RenderContext renderContext, Rect area, boolean enableLayout)
	{
		super(((AxisGroup) plotData).getPrimaryAxis(), ((AxisGroup) plotData).getSecondaryAxis(), renderContext, area, enableLayout);
		this.chartModel = chartModel;
		this.plotData = plotData;
		keepsSettings = primaryAxis.getTextFormatting().getMetrics().hasFlag(8);
		tickLayout = new AxisLabelLayout(context, enableLayout, primaryAxis, plotData, area);
	}

	/**
	 * Only delegates to updateBounds; the margins and labels are computed elsewhere.
	 */
	@Override
	public void prepare() throws Exception
	{
		updateBounds();
	}

	/**
	 * Returns the position of the point where both axes cross.
	 */
	@Override
	public final long getCount() throws Exception
	{
		// Both crossing values go through valueToPosition without bar mapping, so the result is
		// the packed pixel point where the axes meet, with no between-categories centring.
		double time = primaryAxis.getAxisOptions().getCrossesAt();
		double value = secondaryAxis.getAxisOptions().getCrossesAt();
		return valueToPosition(time, value, false);
	}

	/**
	 * Converts a value pair to a position, centred between categories where the axes require it.
	 *
	 * @param styleId
	 *          whether the primary value is mapped to a bar position on a category axis.
	 */
	@Override
	public final long computeY(double value, double time, boolean styleId)
		throws Exception
	{
		// On a swapped plane value drives the primary axis and time the secondary. A NaN on either
		// axis falls back to that axis's crossing value.
		double primaryPos = swapped ? value : time;
		double secondaryPos = swapped ? time : value;
		if (Double.isNaN(primaryPos))
			primaryPos = primaryAxis.getAxisOptions().getCrossesAt();
		if (Double.isNaN(secondaryPos))
			secondaryPos = secondaryAxis.getAxisOptions().getCrossesAt();

		long pos = valueToPosition(primaryPos, secondaryPos, styleId);
		
		// x moves right by half a primary tick step and y up by half a secondary tick step when
		// that axis places data between categories. For example, scaleX 400 with 5 major ticks
		// gives a step of 100 and a shift of 50.
		return PackedPoint.packFloats(Float.intBitsToFloat((int) pos) + getPrimaryCenterOffset(), PackedPoint.unpackY(pos) - getSecondaryCenterOffset());
	}

	@Override
	public final void setBounds(float left, float top, float width, float height)
		throws Exception
	{
		super.setBounds(left, top, width, height);

		// Recomputes label spacing and padding after a resize only when all of these hold: the
		// group is not an area group, the plane is not stacked, no series is both non-empty and
		// stacked, and the chart has more than one series.
		if (!plotData.isAreaFlag() && !
			isStacked() && !hasNonEmptySeries() &&
			chartModel.getChart().getSeriesList().size() > 1)
			refreshTickLayout();
	}

	/**
	 * Plain conversion without bar mapping; tick mark origins are computed through it.
	 */
	protected final long toPixelPosition(double value1, double value2)
		throws Exception
	{
		return valueToPosition(value1, value2, false);
	}

	/**
	 * Converts point to position by adjusting for flags and axis scaling.
	 *
	 * @param styleId
	 *          whether the primary value is mapped to a bar position on a category axis.
	 */
	private long valueToPosition(double primary, double secondary, boolean styleId)
		throws Exception
	{
		// Bar mapping is applied only on a category axis; on other axes the flag has no effect.
		if (styleId && primaryAxis.isCategoryAxis())
			primary = primaryAxis.getAxisOptions().toBarPosition(primary);

		// A simple category axis measures dates in calendar periods through timeOffsetForValue.
		// Every other axis maps the distance from the axis minimum linearly.
		float primaryPos = primaryAxis.isSimpleCategoryAxis() ?
			timeOffsetForValue(primary) :
			linearOffsetPrimary(primary - primaryAxis.getAxisOptions().getMinimum()); // Subtract min

		// A reversed axis mirrors the offset inside scaleX, so 100 of 400 becomes 300; the left
		// margin then moves it into the bounds.
		primaryPos = primaryAxis.getReverseOrder() ? getScaleX() - primaryPos : primaryPos;
		primaryPos = primaryPos + leftMargin; // Offset by left end of axis

		float secondaryPos = linearOffsetSecondary(secondary - secondaryAxis.getAxisOptions().getMinimum()); // Subtract min

		// Screen y grows downward, so a normal axis is flipped against scaleY and a reversed one
		// is left as is.
		secondaryPos = secondaryAxis.getReverseOrder() ? secondaryPos : getScaleY() - secondaryPos;
		secondaryPos = secondaryPos + topMargin; // Flip, offset by top

		return PackedPoint.packFloats(primaryPos, secondaryPos);
	}

	/**
	 * Returns the x-offset corresponding to a date/time value.
	 */
	private float timeOffsetForValue(double dateValue)
		throws Exception
	{
		// Base time units 0 and 1 are mapped linearly like a value axis. Any other unit counts
		// calendar periods, giving each major interval an equal width.
		if (primaryAxis.getAxisOptions().getBaseTimeUnit() == 1 ||
			primaryAxis.getAxisOptions().getBaseTimeUnit() == 0)
			return linearOffsetPrimary(dateValue - primaryAxis.getAxisOptions().getMinimum()); // These units are linear

		// scaleX 600 with 7 major ticks gives 100 per period.
		float length = getScaleX() / (primaryAxis.getAxisOptions().getMajorTicks().length - 1); // Length of one interval
		DateTimeValue min = DateTimeValue.fromOADate(primaryAxis.getAxisOptions().getMinimum()) // Minimum
			.getDate(); // Drop time value

		DateTimeValue valueDate = DateTimeValue.fromOADate(dateValue).getDate();
		float difference;
		// Unit 3 counts whole years and any other unit counts months. For example, a minimum in
		// Nov 2020 and a value in Feb 2021 give (1 * 12) + (2 - 11) = 3.
		if (primaryAxis.getAxisOptions().getBaseTimeUnit() == 3)
			difference = valueDate.getYear() - min.getYear();
		else
			difference = (valueDate.getYear() - min.getYear()) * 12 + (valueDate.getMonth() - min.getMonth());

		float minFraction = fractionWithinPeriod(primaryAxis.getAxisOptions().getMinimum());
		// Adds the value's fraction within its own period and removes the minimum's fraction, so a
		// value equal to the minimum maps to 0 even when it falls mid-period.
		return length * (difference + fractionWithinPeriod(dateValue) - minFraction);
	}

	/**
	 * Gives how far a date lies between the first and last day of its year (unit 3) or its month,
	 * measured as a difference of OA values. The 16th of a 31-day month gives 15 / 30 = 0.5, and
	 * the last day gives 1.
	 */
	private float fractionWithinPeriod(double dateValue)
	{
		DateTimeValue t = DateTimeValue.fromOADate(dateValue) // Convert to date time objects
			.getDate(); // Drop time value

		DateTimeValue start;
		DateTimeValue end;
		if (primaryAxis.getAxisOptions().getBaseTimeUnit() == 3)
		{
			start = new DateTimeValue(t.getYear(), 1, 1); // Start of year
			end = start.addYears(1).addDays(-1.0); // End of year
		}
		else
		{
			start = new DateTimeValue(t.getYear(), t.getMonth(), 1); // Start of month
			end = start.addMonths(1).addDays(-1.0); // End of month
		}

		float startValue = start.toOADate();
		float endValue = end.toOADate();
		// A zero-length period would divide by zero, so it yields 0.
		return MathUtil.isZero(endValue - startValue)
			?
			0.0f : // Undefined difference.
			(float) ((dateValue - startValue) / // Relative to the start
			(endValue - startValue));
	}

	/**
	 * Takes a value already made relative to the axis minimum and hands mapToAxis the per-unit
	 * span, scaleX / range, together with the axis.
	 */
	private float linearOffsetPrimary(double xValue)
		throws Exception
	{
		return mapToAxis(xValue, getPrimarySpan(),
			primaryAxis);
	}

	private float linearOffsetSecondary(double yValue)
		throws Exception
	{
		return mapToAxis(yValue, getSecondarySpan(),
			secondaryAxis);
	}

	/**
	 * Adds the gridlines of the primary axis.
	 */
	@Override
	protected final void addPrimaryGridlines() throws Exception
	{
		// from and to span the secondary axis from its minimum to its maximum at the primary
		// crossing. addLine keeps only their y and takes x from each tick.
		long from = valueToPosition(primaryAxis.getAxisOptions().getCrossesAt(),
			secondaryAxis.getAxisOptions().getMinimum(), false); // Min value
		long to = valueToPosition(primaryAxis.getAxisOptions().getCrossesAt(),
			secondaryAxis.getAxisOptions().getMaximum(), false); // Max value

		// Minor gridlines are added before major ones, so the major lines come later in drawing
		// order.
		if (primaryAxis.getMinorGridlines() != null)
			addLine(from, to, false, false);

		if (primaryAxis.getMajorGridlines() != null)
			addLine(from, to, false, true);
	}

	/**
	 * Adds the gridlines of the secondary axis.
	 */
	@Override
	protected final void addSecondaryGridlines() throws Exception
	{
		// Mirror of the primary case: x runs from the primary minimum to the maximum, and addLine
		// keeps only those x values.
		long from = valueToPosition(primaryAxis.getAxisOptions().getMinimum(), // Min value
			secondaryAxis.getAxisOptions().getCrossesAt(), false);
		long to = valueToPosition(primaryAxis.getAxisOptions().getMaximum(), // Max value
			secondaryAxis.getAxisOptions().getCrossesAt(), false);

		if (secondaryAxis.getMinorGridlines() != null)
			addLine(from, to, true, false);

		if (secondaryAxis.getMajorGridlines() != null)
			addLine(from, to, true, true);
	}

	/**
	 * Adds a set of gridlines to the chart.
	 *
	 * @param secondaryAxis
	 *          if the position is along secondary axis.
	 * @param major
	 *          if the level is major.
	 */
	private void addLine(long from, long to, boolean secondaryAxis, boolean major)
		throws Exception
	{
		// The secondaryAxis parameter shadows the field, so the axis objects are reached through
		// this.
		ChartAxis axis = secondaryAxis ? this.secondaryAxis : this.primaryAxis;
		CellValue[] ticks = major ? axis.getAxisOptions().getMajorTicks() : axis.getAxisOptions().getMinorTicks();
		BorderSource format = major ? axis.getMajorGridlines().getFormat() : axis.getMinorGridlines().getFormat();
		for (int i = 0; i < ticks.length; i++)
		{
			CellValue tick = ticks[i];
			// Hidden ticks and ticks off the tick mark spacing are skipped; with a start of 0 and
			// a spacing of 2, indexes 0, 2 and 4 are drawn.
			if (!tick.isVisible() ||
				shouldSkipTick(i, 0, axis.getTickMarkSpacing()))
				continue;

			// Each tick is placed at the other axis's crossing; the line keeps that tick's
			// coordinate along its own axis and takes the from/to span across the other.
			double primary = secondaryAxis ? primaryAxis.getAxisOptions().getCrossesAt() : tick.getValue();
			double secondary = secondaryAxis ? tick.getValue() : this.secondaryAxis.getAxisOptions().getCrossesAt();
			long pos = valueToPosition(primary, secondary, false);

			long lineFrom = secondaryAxis ?
				PackedPoint.packFloats(Float.intBitsToFloat((int) from), PackedPoint.unpackY(pos)) :
				PackedPoint.packFloats(Float.intBitsToFloat((int) pos), PackedPoint.unpackY(from));

			long lineTo = secondaryAxis ?
				PackedPoint.packFloats(Float.intBitsToFloat((int) to), PackedPoint.unpackY(pos)) :
				PackedPoint.packFloats(Float.intBitsToFloat((int) pos), PackedPoint.unpackY(to));

			// Passes on whether the axis is of value kind as the gridline flag to the overridable
			// addLine.
			addLine(lineFrom, lineTo, format, major, axis.isValueAxisKind());
		}
	}
	/**
	 * Adds a line to the chart and draws it there.
	 *
	 * @param from
	 *          starting point.
	 * @param to
	 *          ending point.
	 * @param lineProperties
	 *          line formatting.
	 * @param primary
	 *          if the line is a major gridline.
	 */
	
	protected void addLine(long from, long to, BorderSource lineProperties, boolean primary, boolean isGridlines)
		throws Exception {
		// Being protected and non-final, this can be overridden to change how each gridline is
		// drawn; here it only draws the range.
		drawRange(from, to, lineProperties, primary);
	}

	/**
	 * Builds the layout of the primary axis line, its tick marks and labels.
	 */
	@Override
	protected Canvas2 buildPrimaryLayout() throws Exception
	{
		// The axis line runs from the primary minimum to the maximum at the secondary crossing.
		long from = valueToPosition(primaryAxis.getAxisOptions().getMinimum(), // Min value
			secondaryAxis.getAxisOptions().getCrossesAt(), false);

		long to = valueToPosition(primaryAxis.getAxisOptions().getMaximum(), // Max value
			secondaryAxis.getAxisOptions().getCrossesAt(), false);

		Canvas2 layout = new Canvas2();
		// The canvas joins layer 11 before anything is drawn into it.
		context.getLayer(11).addChild(layout);
		// Area groups get an empty BorderSource instead of the axis scaling options for the line.
		BorderSource format = plotData.isAreaFlag() ?
			new BorderSource() //Empty line style for areas
			: primaryAxis.getScalingOptions();

		drawShape(from, to, primaryAxis.getLabelMeasure(), layout, format);
		// For each of the major and minor ticks for the axis
		if (primaryAxis.getMajorTickMark() != 3)
			addTickMarks(true, layout, false);

		// Tick mark code 3 leaves out that set of marks; majors and minors are checked separately.
		if (primaryAxis.getMinorTickMark() != 3)
			addTickMarks(false, layout, false);

		// && binds tighter than ||, so labels are left out when a title exists on a swapped plane
		// or when the axis is deleted; releaseCache is then skipped as well.
		if (axisTitle != null && swapped || 
			primaryAxis.isDeleted())
			return layout;

		hideOverlappingLabels(false);
		// Drops the primary text layout cache once the labels are drawn, unless keepsSettings is
		// set.
		releaseCache();
		return layout;
	}

	/**
	 * Builds the layout of the secondary axis line, its tick marks and labels.
	 */
	@Override
	protected Canvas2 buildSecondaryLayout() throws Exception
	{
		// The secondary axis line runs from the secondary minimum to the maximum at the primary
		// crossing, on layer 9.
		long from = valueToPosition(
			primaryAxis.getAxisOptions().getCrossesAt(),
			secondaryAxis.getAxisOptions().getMinimum(), false); // Min value

		long to = valueToPosition(
			primaryAxis.getAxisOptions().getCrossesAt(),
			secondaryAxis.getAxisOptions().getMaximum(), false); // Max value

		Canvas2 layout = new Canvas2();
		context.getLayer(9).addChild(layout);
		BorderSource lineProperties = plotData.isAreaFlag() ?
			new BorderSource() //Empty line style for areas
			: secondaryAxis.getScalingOptions();

		drawShape(from, to, secondaryAxis.getLabelMeasure(),
			layout, lineProperties);

		// For major and minor ticks for the axis
		if (secondaryAxis.getMajorTickMark() != 3)
			addTickMarks(true, layout, true);

		if (secondaryAxis.getMinorTickMark() != 3)
			addTickMarks(false, layout, true);

		// Secondary labels are thinned with getLabelSkip rather than the primary label interval.
		hideOverlappingLabels(true);
		return layout;
	}

	/**
	 * Draws the labels of an axis, leaving out those skipped by the label interval.
	 *
	 * @param secondaryAxis
	 *          to check whether it's for secondary axis.
	 */
	private void hideOverlappingLabels(boolean secondaryAxis)
		throws Exception
	{
		// startValue is 1 when the first major tick has level 0, which moves the skip pattern by
		// one tick.
		ChartAxis axis = getAxis(secondaryAxis);
		int startValue = axis.getAxisOptions().getMajorTicks()[0].getLevel() == 0 ? 1 : 0;
		int interval = secondaryAxis ? getLabelSkip() : getTickLabelInterval(); // Interval between labels
		int labelCount = 0; // Ordinal of a label with text
		for (int i = 0; i < axis.getAxisOptions().getMajorTicks().length; i++)
		{
			CellValue point = axis.getAxisOptions().getMajorTicks()[i];
			// On a simple category primary axis only ticks with text are counted, so empty labels
			// do not move the pattern; elsewhere the tick index is used.
			int position = axis.isSimpleCategoryAxis() && !secondaryAxis ?
				labelCount : i;

			if (StringUtil.hasText(point.getText()))
			{
				boolean shouldSkip = shouldSkipTick(position, startValue, interval);
				// Every secondary label of a stacked chart is drawn, whatever the interval.
				if (!shouldSkip || (secondaryAxis && chartModel.getChart().isStacked()))
					drawPoint(point, secondaryAxis);

				// Advances for each tick with text, whether it was drawn or skipped.
				labelCount++;
			}
		}
	}

	private void addTickMarks(boolean major, Canvas2 canvas, boolean secondaryAxis)
		throws Exception
	{
		ChartAxis axis = getAxis(secondaryAxis);
		int tickMark = major ? axis.getMajorTickMark() : axis.getMinorTickMark();
		CellValue[] points = major ? axis.getAxisOptions().getMajorTicks() : axis.getAxisOptions().getMinorTicks();
		// With exactly two major ticks, invisible ticks still get marks.
		boolean belowOne = axis.getAxisOptions().getMajorTicks().length == 2;
		int iSeries = 0;
		int interval = 0;
		int startValue = axis.getAxisOptions().getMajorTicks()[0].getLevel() == 0 ? 1 : 0;
		for (CellValue p : points)
		{
			// The interval is the label interval on a simple category axis and the tick mark
			// spacing otherwise. The position is the count of processed ticks or the tick's own
			// index.
			interval = axis.isSimpleCategoryAxis() ?
				getTickLabelInterval() : // Label interval
				axis.getTickMarkSpacing(); // Get tick output interval.
			int position = axis.isSimpleCategoryAxis() ? iSeries : p.getIndex();
			if (!p.isVisible() && !belowOne)
				continue;

			if (!shouldSkipTick(position, startValue, interval))
				addTickMark(p, tickMark, secondaryAxis, canvas); // Add the tick.

			// Counts each processed tick, skipped or drawn, but not invisible ticks that were
			// passed over.
			++iSeries; // Next counted tick.
		}
	}

	private void addTickMark(CellValue point, int tickMark, boolean secondary, Canvas2 canvas)
		throws Exception
	{
		ChartAxis axis = getAxis(secondary);
		// The origin is the tick value placed at the other axis's crossing. The mark runs from (x,
		// y) to (x1, y1), and both ends start at the origin.
		long origin = toPixelPosition(
			secondary ? primaryAxis.getAxisOptions().getCrossesAt() : point.getValue(),
			secondary ? point.getValue() : secondaryAxis.getAxisOptions().getCrossesAt());

		float y1 = PackedPoint.unpackY(origin);
		float x1 = Float.intBitsToFloat((int) origin);

		float x = Float.intBitsToFloat((int) origin);
		float y = PackedPoint.unpackY(origin);

		// Code 2 negates the inside delta and code 1 the outside delta. Only code 0 gives a
		// nonzero centre delta; both ends then move in opposite directions and the mark straddles
		// the axis.
		float insideDelta = tickMark == 2 ? -axis.getTickMarkLength() : axis.getTickMarkLength();

		float outsideDelta = tickMark == 1 ? -axis.getTickMarkLength() : axis.getTickMarkLength();

		float centerDelta = tickMark == 0 ? -axis.getTickMarkLength() : 0.0f;

		// Positions 3 and 1 use the inside delta, while position 2 and any other use the outside
		// one; 3 and the default move y, and 1 and 2 move x.
		switch (axis.getAxisPosition()) //Find axis position and adjust coordinates
		{
			case 3 :
			{
				y = y + insideDelta;
				y1 = y1 + centerDelta;
			}
			break;

			case 1 :
			{
				x = x + insideDelta;
				x1 = x1 + centerDelta;
			}
			break;

			case 2 :
			{
				x = x + outsideDelta;
				x1 = x1 + centerDelta;
			}
			break;

			default :
			{
				y = y + outsideDelta;
				y1 = y1 + centerDelta;
			}
		}

		drawShape(PackedPoint.packFloats(x, y), PackedPoint.packFloats(x1, y1), axis.getLabelMeasure(), canvas, axis.getScalingOptions());
	}

	/**
	 * A tick is kept when the interval is 0 or the remainder of (position - startVal) is not
	 * positive. With a start of 1 and an interval of 2, position 3 gives 0 and is kept, position 4
	 * gives 1 and is skipped, and position 0 gives -1 and is kept.
	 */
	private static boolean shouldSkipTick(int position, int startVal, int interval)
	{
		if (interval == 0 || (position - startVal) % interval <= 0) //Check whether positions match the number
			return false; // Do not skip

		return true;
	}

	@Override
	protected final void drawPointImpl(CellValue point, boolean secondaryAxis)
		throws Exception
	{
		// Labels sit at getLabelCrossesAt of the other axis, not at its crossing value.
		double primary = secondaryAxis ? primaryAxis.getAxisOptions().getLabelCrossesAt() :
			point.getValue();
		double secondary = secondaryAxis ? point.getValue() :
			this.secondaryAxis.getAxisOptions().getLabelCrossesAt();

		ChartAxis axis = getAxis(secondaryAxis);
		long position = valueToPosition(primary, secondary, false);
		int titleStyleId = secondaryAxis ? 22 : this.titleStyleId;

		// Secondary labels get padding of at least one secondary tick step or the measured leading
		// points; primary labels get none.
		float xPadding = secondaryAxis ? Math.max(getSecondaryTickStep(),
			ChartRenderUtil.measureLeadingPoints(axis.getTextFormatting(), context))
			:
			0.0f; // No padding
		float plotEdge = secondaryAxis ?
			getPlotEdge() :
			this.labelSpacing;

		// Staggering applies only to primary labels, and only when the tick layout needs label
		// skipping.
		boolean stagger = tickLayout.needsLabelSkipping() && !secondaryAxis;
		TextFitResult label = tickLayout.layoutLabel(point, plotEdge,
			stagger, xPadding,
			getScaleX(), titleStyleId, axis);
		// computeLabelX places secondary labels beside their axis and computeLabelY places primary
		// labels above or below theirs.
		long adjust = secondaryAxis ?
			computeLabelX(label, position) :
			computeLabelY(label, position);
		Canvas2 layout = secondaryAxis ? context.getLayer(22) : context.getLayer(23);
		// Move the label to its position.
		Matrix matrix = label.getPath().getTransform();
		// Translating the label path's own transform makes the packed adjust point the label's
		// origin.
		matrix.translate(Float.intBitsToFloat((int) adjust), PackedPoint.unpackY(adjust)); // Origin of the child.

		// Append to parent
		layout.addChild(label.getPath());
	}

	@Override
	protected void onPostLayout() throws Exception
	{
		// Without an axis title nothing is added; otherwise the title shape goes on layer 12.
		if (axisTitle == null)
			return;

		Canvas2 layout = context.getLayer(12);
		layout.addChild(buildAxisTitleShape());
	}
	protected final Canvas2 buildAxisTitleShape()
		throws Exception
	{
		// Only a swapped plane passes the left and right margins as side padding.
		float centerLeft = swapped ? leftMargin : 0.0f;
		float centerRight = swapped ? rightMargin : 0.0f;
		Canvas2 path = axisTitle.createShape(centerLeft, centerRight); // Padding either side

		// With layout enabled the title sits at the top of the bottom margin; otherwise its bottom
		// lines up with the bottom of the bounds.
		float y = layoutEnabled ? bounds.getHeight() - bottomMargin : bounds.getHeight() - // From bottom,
			axisTitle.getHeight();

		// The title's right edge meets the left margin when layout is enabled or the plane is
		// swapped; otherwise it starts at 0.
		float x = leftMargin - axisTitle.getWidth();
			x = (layoutEnabled || swapped ? x : 0);

		// A new Matrix replaces any earlier transform, so repeated calls do not add up
		// translations.
		path.setTransform(new Matrix());
			path.getTransform().translate(x, y);
		return path;
	}

	private long computeLabelX(TextFitResult label, long position)
		throws Exception
	{
		float x = Float.intBitsToFloat((int) position);
		float y = PackedPoint.unpackY(position);
		// Centres the label on the tick by moving it up half its height and by the secondary
		// centre offset.
		y = y + (-getSecondaryCenterOffset() -
			label.getBounds().getHeight() / 2);

		// With getLabelOffset true the label sits left of the axis by its width plus the offset
		// points; with false it sits right of the axis by the offset points.
		float offset = secondaryAxis.getLabelOffset() ?
			-(label.getBounds().getWidth() + secondaryAxis.getLabelOffsetPoints()) :
			secondaryAxis.getLabelOffsetPoints();

		return PackedPoint.packFloats(x + offset, y);
	}

	private long computeLabelY(TextFitResult label, long point)
		throws Exception
	{
		float x = Float.intBitsToFloat((int) point);
		float y = PackedPoint.unpackY(point);

		float padding = getLabelOffset(false);
		// With getLabelOffset true the label goes below by padding plus the offset points;
		// otherwise it goes above by its height plus the offset points.
		float delta = primaryAxis.getLabelOffset() ?
			padding + primaryAxis.getLabelOffsetPoints() :
			-(label.getBounds().getHeight() + primaryAxis.getLabelOffsetPoints());

		y = y + delta;
		// getBaseTimeUnitMinutes is read as an angle in degrees here, while verticalOffset is half
		// the text width times the sine of the rotation in radians.
		double angle = primaryAxis.getBaseTimeUnitMinutes();
		double baseline = primaryAxis.getTextFormatting().getMetrics().getRotation().getRadians();
		float verticalOffset = (float)(primaryAxis.getLayoutMetrics().getTextWidthPoints() / 2.0f * Math.sin(baseline));
		// For angles strictly between 0 and 90, or between -90 and 0, one label edge is anchored
		// at the centre offset. Otherwise the label is centred: a width of 60 with a centre offset
		// of 50 shifts x by 20.
		if (angle > 0 && angle < 90)
		{
			delta = primaryAxis.getLabelOffset() ?
				getPrimaryCenterOffset() + verticalOffset :
				getPrimaryCenterOffset() - label.getBounds().getWidth() + verticalOffset;
			x = x + delta;
		}
		else if (angle < 0 && angle > -90)
		{
			delta = primaryAxis.getLabelOffset() ?
				getPrimaryCenterOffset() - label.getBounds().getWidth() - verticalOffset :
				getPrimaryCenterOffset() + verticalOffset;
			x = x + delta;
		}
		else
			x = x + (getPrimaryCenterOffset() - label.getBounds().getWidth() / 2f);

		return PackedPoint.packFloats(x, y);
	}

	@Override
	public final float measure(int index, int order, int items)
		throws Exception
	{
		// Divides the category step (swapped) or the value step by index + order/100 - items/100 *
		// (index - 1); index 2, order 50 and items 100 give 2 + 0.5 - 1 = 1.5.
		return (swapped ?
			getPrimaryTickStep() : // Category axis
			getSecondaryTickStep()) / // Value axis
			(index + order / 100.0f - items / 100.0f * (index - 1));
	}

	@Override
	protected final void computeExtents() throws Exception
	{
		// Order matters: horizontal margins first, then vertical margins (which refresh
		// labelSpacing), onFinalize, title-driven refitting and the axis title. The minimum clamps
		// come last, so no margin ends below them.
		computePrimaryMargin();
		computeSecondaryMargin();
		onFinalize();
		computeAxisPadding();
		createAxisTitle();
		adjustPadding();
	}

	private void computeAxisPadding()
		throws Exception
	{
		// A primary title refits one vertical margin using how the secondary range splits at the
		// crossing; a secondary title does the same for a horizontal margin with the primary
		// range.
		if (primaryAxis.hasTitle())
		{
			if (primaryAxis.getLabelOffset())
				bottomMargin = fitMargin(bottomMargin,
					bounds.getHeight(), getSecondaryExtent(), secondaryAxis.getAxisOptions().getRange(), getHalfExtent());
			else
				topMargin = fitMargin(topMargin,
					bounds.getHeight(), getSecondaryGap(), secondaryAxis.getAxisOptions().getRange(), getHalfExtent());
		}

		if (secondaryAxis.hasTitle())
		{
			if (secondaryAxis.getLabelOffset())
				leftMargin = fitMargin(leftMargin,
					bounds.getWidth(), getLeft(), primaryAxis.getAxisOptions().getRange(), getPaddingNeeded(true));
			else
				rightMargin = fitMargin(rightMargin,
					bounds.getWidth(), getRight(), primaryAxis.getAxisOptions().getRange(), getPaddingNeeded(false));
		}
	}

	private void adjustPadding()
		throws Exception
	{
		// Adjust horizontal padding if required
		adjustHorizontalPadding();
		// Adjust vertical padding if required
		adjustVerticalPadding();
	}

	private void adjustHorizontalPadding()
	{
		// Both horizontal margins end at least at getHitTolerance.
		leftMargin = Math.max(leftMargin, getHitTolerance());
		rightMargin = Math.max(rightMargin, getHitTolerance());
	}

	private void adjustVerticalPadding()
		throws Exception
	{
		// Both vertical margins end at least at getHalfExtent.
		topMargin = Math.max(topMargin, getHalfExtent());
		bottomMargin = Math.max(bottomMargin, getHalfExtent());
	}

	/**
	 * Returns fallback when width / pad is at most range / total, otherwise (1 - range/total) *
	 * width. For width 40 and pad 400 the ratio is 0.1: a range of 30 of 100 gives 0.3, so
	 * fallback is returned, while a range of 5 gives 0.05 and a result of 38.
	 */
	private static float fitMargin(float width, float pad,
		double range, double total, float fallback)
	{
		float desired = width / pad; // Ratio of the existing width and pad
		double RelativePosition = range / total; // Share of the whole range
		return desired <= RelativePosition ?
			fallback : // Ratio within the existing size
			(1 - (float) RelativePosition) * width;
	}

	/*
	 * Computes the horizontal margins needed by the secondary axis labels.
	 */
	protected void computePrimaryMargin() throws Exception
	{
		// Margins change only when the secondary axis is shown and not deleted. The label side
		// gets the label extent's x plus the offset points, and the other side gets the hit
		// tolerance.
		if (!secondaryAxis.getHidden() && !secondaryAxis.isDeleted())
		{
			float centerOffset = Float.intBitsToFloat((int) getSecondaryEndPosition()) + secondaryAxis.getLabelOffsetPoints();
			leftMargin = secondaryAxis.getLabelOffset() ?
				centerOffset :
				getHitTolerance(); // Padding on either side
			rightMargin = secondaryAxis.getLabelOffset() ?
				getHitTolerance() :
				centerOffset;
		}

		// The clamp also runs when the axis is hidden, so existing margins are raised to the
		// tolerance.
		adjustHorizontalPadding();
	}

	/**
	 * Computes the vertical margins needed by the primary axis labels.
	 */
	protected void computeSecondaryMargin()
		throws Exception
	{
		// Runs before the hidden check, so labelSpacing is current even when the primary axis
		// shows no labels.
		refreshTickLayout();
		if (primaryAxis.getHidden() || primaryAxis.isDeleted())
			return;

		boolean stagger = tickLayout.needsLabelSkipping();
		// The y part of this result is the label height used for the vertical padding.
		cachedPrimaryEnd = tickLayout.chooseLabelPoints(labelSpacing,
			stagger, primaryAxis,
			getScaleX());

		float padding = PackedFloatPair.unpackY(cachedPrimaryEnd) + primaryAxis.getLabelOffsetPoints();
		// The label side gets the label height plus the offset points and the other side half the
		// extent; a bottom label side also gets rotatedTextPadding.
		topMargin = primaryAxis.getLabelOffset() ?
			getHalfExtent() :
			padding;

		bottomMargin = primaryAxis.getLabelOffset() ?
			padding + rotatedTextPadding(PackedFloatPair.unpackY(cachedPrimaryEnd)) :
			getHalfExtent();
	}

	/**
	 * Computes the extra padding required below labels.
	 *
	 * @param height
	 *          label height
	 */
	private float rotatedTextPadding(float height) throws Exception
	{
		// No extra padding for a swapped area group or a pie-like group. Otherwise a fixed amount
		// is added when the label height is nonzero, plus getLabelOffset(true).
		if (plotData.isAreaFlag() && swapped || plotData.isPieLike())
			return 0.0f;

		return (MathUtil.isZero(height) ? 0.0f : 17145.0f) +
			getLabelOffset(true);
	}

	/**
	 * Computes the label offsets to accommodate sloping labels.
	 *
	 * @param primary
	 *          is this primary axis
	 */
	private float getLabelOffset(boolean primary)
		throws Exception
	{
		// Zero when the rotation value is ±90 or the text is vertical. For primary it is line
		// spacing minus ascent; otherwise it is zero with a custom tick layout offset, else the
		// leading points.
		return MathUtil.areEqual(Math.abs(primaryAxis.getBaseTimeUnitMinutes()), 90.0) ||
			primaryAxis.getLayoutMetrics().isVertical() ? 0.0f :
			primary ?
			primaryAxis.getLayoutMetrics().getLineSpacingPoints() - primaryAxis.getLayoutMetrics().getAscentPoints() :
			tickLayout.hasCustomLabelOffset() ? 0.0f : primaryAxis.getLayoutMetrics().getLeadingPoints();
	}

	/**
	 * Creates the axis title layout and makes room for it in the margins.
	 */
	private void createAxisTitle() throws Exception
	{
		// The axis title is built only for a chart that has a title; it belongs to the primary
		// axis on a swapped plane and to the secondary axis otherwise.
		if (chartModel.getChart().getTitle() == null)
			return;

		// Axis the title belongs to
		ChartAxis axis = swapped ? primaryAxis : secondaryAxis;
		axisTitle = new AxisLayout(
			chartModel.getChart(),
			axis, context, bounds, layoutEnabled);

		// Grows the left margin before layout, since the title is laid out with that margin as
		// padding.
		if (swapped) // Add more padding
			leftMargin = Math.max(leftMargin, // on the left side
				2.75f * context.getDefaults().spacing + axisTitle.getMinExtent());

		float centerLeft = swapped ? leftMargin : 0.0f;
		float centerRight = swapped ? rightMargin : 0.0f;
		axisTitle.layout(centerLeft, centerRight); // Padding either side
		// Swapped: the top margin resets to half the extent and the bottom margin becomes the
		// title height, replacing earlier values. Otherwise the bottom margin grows by the title
		// height plus 1.75 offset points.
		if (swapped)
		{
			topMargin = getHalfExtent();
			bottomMargin = axisTitle.getHeight();
		}
		else
			bottomMargin += axisTitle.getHeight() // Increase bottom margin by height
				+ primaryAxis.getLabelOffsetPoints() * 1.75f; // Padding
	}

	/**
	 * Releases the cached text layout, then recomputes the label spacing and
	 * the horizontal padding.
	 */
	private void refreshTickLayout()
		throws Exception
	{
		// The cache is dropped first so formatValue measures afresh. Padding is grown afterwards
		// because the padding needed reads the new labelSpacing.
		releaseCache();
		float availableWidth = computeTickSpacing(); // Width of a tick label slot
		labelSpacing = tickLayout.formatValue(availableWidth,
			getScaleX(), getScaleY(),
			getTickLabelInterval()); // Interval between the labels

		expandPaddingToFit();
	}

	private void releaseCache()
	{
		if (!keepsSettings)
			primaryAxis.getTextFormatting().getMetrics().setLayoutCache((TextLayoutCache) null);
	}

	/**
	 * Grows the horizontal padding until the labels fit.
	 */
	private void expandPaddingToFit()
		throws Exception
	{
		// Skipped for a stacked group that is not an area group, or when the chart has a title.
		if (isStacked() && !
			plotData.isAreaFlag() ||
			chartModel.getChart().getTitle() != null)
			return;

		// Take the maximum padding while it increases
		while (true)
		{
			// Repeats until both margins cover the padding computed in that same pass; the margins
			// only grow.
			float LX = getPaddingNeeded(true);
			float RX = getPaddingNeeded(false); // Calculate padding needed

			if (leftMargin >= LX && rightMargin >= RX) //If it already fits it
				break; // Quit the loop

			leftMargin = Math.max(leftMargin, LX);
			rightMargin = Math.max(rightMargin, RX);
		}
	}

	private float getPaddingNeeded(boolean left)
		throws Exception
	{
		return tickLayout.computeAxisLabelOffset(left,
			labelSpacing,
			getPrimaryTickStep(),
			getScaleX());
	}

	/**
	 * Width available to each tick label.
	 */
	private float computeTickSpacing() throws Exception
	{
		// Five categories with interval 1, not between categories, give 4 then 5 slots; interval 2
		// gives ceil(5 / 2) = 3. A width of 500 then gives 100 or about 166.7 per label.
		int count = tickLayout.needsLabelSkipping() ?
			primaryAxis.getAxisOptions().getLabelCount() : primaryAxis.getAxisOptions().getCategoryCount() - 1;
		if (getTickLabelInterval() > 1)
			count = (int) MathUtil2.ceiling(((double) count + 1)
				/ getTickLabelInterval());
		else if (primaryAxis.isBetweenCategories())
			;
		else
			++count;

		// Without layout, a category axis shares only its length; otherwise the whole bounds width
		// is shared.
		float availableWidth = !layoutEnabled && primaryAxis.isCategoryAxis() ?
			getScaleX() : bounds.getWidth();
		return availableWidth / count;
	}

	private long toAxisPosition(float availableWidth) throws Exception
	{
		// Primary label extents measured against the given width without staggering.
		return tickLayout.chooseLabelPoints(availableWidth,
			false, primaryAxis,
			getScaleX());
	}

	private long computeSecondaryPosition() throws Exception
	{
		return tickLayout.chooseLabelPoints(getPlotEdge(),
			false,
			secondaryAxis,
			getScaleX());
	}

	private ChartAxis getAxis(boolean secondary)
	{
		return secondary ? secondaryAxis : primaryAxis;
	}

	/**
	 * Bounds of all the plots in this plane.
	 */
	final Rect computeLayoutBounds()
		throws Exception
	{
		// Returns Rect.EMPTY whenever the chart has a title.
		if (!isTitleAbsent())
			return Rect.EMPTY;

		double tiltAngle = primaryAxis.getTextFormatting().getMetrics().getRotation().getDegrees(); // Angle of tilt
		// The x parts of the first and last label results serve as the room those labels need.
		long startLabelPosition = tickLayout.findEdgeLabel(true, // Get the first label
			labelSpacing);
		long endLabelPosition = tickLayout.findEdgeLabel(false, labelSpacing); // Get the last label
		float delta = tiltAngle > 0 && tiltAngle < 90 ?
			Float.intBitsToFloat((int) startLabelPosition) * 1.5f :
			tiltAngle < 0 && tiltAngle > -90 ?
				Float.intBitsToFloat((int) startLabelPosition) / 2 :
				0.0f;

		float leftOrigin = computeTickOffset(Float.intBitsToFloat((int) startLabelPosition), tiltAngle);
		// More than one series together with the secondary axis at position 2 keeps the plot's
		// left edge and always reserves room for the last label.
		boolean LogAxis = chartModel.getChart().getSeriesList().size()
			>1 && // Multiple series
			secondaryAxis.getAxisPosition() == 2;

		float rightLastLabel = 0.0f;
		if (LogAxis ||
			!primaryAxis.getHidden() && !primaryAxis.isDeleted())
		{
			rightLastLabel = computeOffsetWithSpacing(
				Float.intBitsToFloat((int) endLabelPosition), // Position of last label
				leftOrigin, tiltAngle);
		}

		// Returns empty when the first label reaches left of the plot and the plot plus the last
		// label still fits the page width.
		if (leftOrigin < getPlotArea().getLeft() &&
			getPlotArea().getRight() + rightLastLabel <
			Float.intBitsToFloat((int) context.getPageSize()))
			return Rect.EMPTY;

		// x is at least delta and leftOrigin. Otherwise it moves left just far enough for the last
		// label to fit the page, but never right of the plot's left edge.
		float x = Math.max(
			LogAxis ?
			getPlotArea().getLeft() :
			Math.min(Float.intBitsToFloat((int) context.getPageSize()) - rightLastLabel - getPlotArea().getWidth(),
				getPlotArea().getLeft()),
			delta);
		x = Math.max(x, leftOrigin);
		// When x + width + last-label room would pass the page width, the width shrinks to fit
		// exactly.
		float trueWidth = x + getPlotArea().getWidth() + rightLastLabel >
			Float.intBitsToFloat((int) context.getPageSize()) ?
			Float.intBitsToFloat((int) context.getPageSize()) - rightLastLabel - x : // Deduct from available width
			getPlotArea().getWidth();

		return new Rect(x, getPlotArea().getTop(), trueWidth, getPlotArea().getHeight());
	}

	/**
	 * The beginning of offset along X to compensate for the drawing space for a rotated chart.
	 *
	 * @param leftLastLabel
	 *          the width of the leftmost axis label
	 * @param tiltAngle
	 *          rotation angle in degrees
	 */
	private float computeTickOffset(float leftLastLabel, double tiltAngle) throws Exception
	{
		// A value axis with tick labels at position 1 adds its label extent plus offset; a shown
		// secondary axis also adds a fixed amount.
		boolean firstTickMark = secondaryAxis.isValueAxisKind() && secondaryAxis.hasTickLabels() && secondaryAxis.getAxisPosition() == 1;
		float offset = secondaryAxis.getHidden() ?
			0.0f :
			firstTickMark ?
				Float.intBitsToFloat((int) getSecondaryEndPosition()) + secondaryAxis.getLabelOffsetPoints() :
				0.0f;

		// Constant spacing when the secondary axis is shown
		if (!secondaryAxis.getHidden())
			offset = 17145.0f + offset;

		// Get the maximum point
		return Math.max(offset, primaryAxis.isBetweenCategories() ?
			Math.max(0, leftLastLabel * (tiltAngle < 0 ? 1.0f : 0.5f) -
				getPrimaryTickStep() / 2) :
			tiltAngle < 0 ? leftLastLabel * 1.0f :
				leftLastLabel * 0.5f);
	}

	private float computeOffsetWithSpacing(float rightLabelWidth, float leftExtent, double tiltAngle)
		throws Exception
	{
		// Labels between categories use the staggered rule, and other labels use the base rule.
		float gap = primaryAxis.isBetweenCategories() ?
			computeStaggeredOffset(rightLabelWidth, leftExtent, tiltAngle) :
			computeBaseOffset(rightLabelWidth, tiltAngle);

		// A shown secondary axis at position 2 with tick labels raises the room to at least its
		// label extent plus the fixed amount and the offset points.
		boolean rightAxis = !secondaryAxis.getHidden() && secondaryAxis.getAxisPosition() == 2;
		if (rightAxis && secondaryAxis.hasTickLabels())
		{
			float endAdjust = Float.intBitsToFloat((int) getSecondaryEndPosition());
			endAdjust = 17145.0f + endAdjust +
				secondaryAxis.getLabelOffsetPoints();

			return Math.max(gap, endAdjust);
		}

		return gap;
	}

	/*
	 * Offset for the last label when labels sit between categories.
	 */
	private float computeStaggeredOffset(float sampleWidth,
		float LEnd,
		double tiltAngle)
		throws Exception
	{
		// Labels at ±90 degrees need no room.
		if (MathUtil.areEqual(Math.abs(tiltAngle), 90))
			return 0.0f; // No offset required

		// The special formulas apply only when each category has its own major tick; otherwise the
		// base rule is used.
		if (primaryAxis.getAxisOptions().getCategoryCount() ==
			primaryAxis.getAxisOptions().getMajorTicks().length)
		{
			return MathUtil.isNearZero(tiltAngle) ?
				Math.max(0.0f,
					-0.4818f *
					(((Math.max(getPlotArea().getLeft(), LEnd) + getPlotArea().getWidth() >
						Float.intBitsToFloat((int) context.getPageSize())) ?

						Float.intBitsToFloat((int) context.getPageSize()) - Math.max(getPlotArea().getLeft(), LEnd) :
						getPlotArea().getWidth()) / primaryAxis.getAxisOptions().getCategoryCount() - sampleWidth) + 54700) :
				tiltAngle < 0 ?
					Math.max(0, 1.5f * (ChartRenderUtil.measureSeriesHeight(primaryAxis.getTextFormatting(),
						context) *
						(float) Math.cos(MathUtil.degreesToRadians(
							MathUtil.normalizeAngle(tiltAngle)))) -
						(Float.intBitsToFloat((int) context.getPageSize())) /
						primaryAxis.getAxisOptions().getCategoryCount() * 0.5f + 50800) :
					0.0f;
		}

		return computeBaseOffset(sampleWidth, tiltAngle);
	}

	/**
	 * Offset for regular non-staggered axes.
	 *
	 * @param tiltAngle
	 *          rotation angle in degrees
	 */
	private static float computeBaseOffset(float length, double tiltAngle)
	{
		// Scales the label size by tilt: 85 at tilt 0 gives 50. At ±90 the factor is 1.4, a
		// positive tilt gives 1.2, a negative tilt divides by 1.5, and NaN gives 0.
		return MathUtil.isNearZero(tiltAngle) ?
			length * 1 / 1.7f :
			MathUtil.areEqual(Math.abs(tiltAngle), 90) ?
				length * 1.4f :
				tiltAngle > 0 ?
					length * 1.2f :
					tiltAngle < 0 ? length * 1 / 1.5f : 0.0f;
	}

	private boolean hasNonEmptySeries()
	{
		// True as soon as one series is both non-empty and stacked; an empty list gives false.
		for (ChartGroup series : chartModel.getChart().getSeriesList())
		{
			ChartGroup area = series;
			if (!area.isEmpty() && area.isStackedType())
				return true;
		}

		return false;
	}

	private boolean isTitleAbsent()
	{
		return chartModel.getChart().getTitle() != null ?
			false : true;
	}

	@Override
	public final int getColumnCount()
	{
		return 1;
	}

	@Override
	public final int getRowCount()
	{
		// The row count is the secondary axis scaling orientation value.
		return secondaryAxis.getScaling().getOrientation();
	}

	@Override
	public int getIndex()
	{
		// A 2D plane has no depth axis, so the depth queries throw.
		throw new UnsupportedOperationException("Z axis is not available for 2D Cartesian plane.");
	}

	@Override
	public final CellValue[] getSegments() throws Exception
	{
		return secondaryAxis.getAxisOptions().getMajorTicks();
	}

	@Override
	public float getMinValue()
	{
		throw new UnsupportedOperationException("Z axis is not available for 2D Cartesian plane.");
	}

	@Override
	public float getMaxValue()
	{
		throw new UnsupportedOperationException("Z axis is not available for 2D Cartesian plane.");
	}

	private float getPlotEdge()
	{
		// With layout enabled, the edge is the page offset for labels on the offset side, else the
		// room between the bounds' right edge and the page width.
		if (layoutEnabled)
		{
			return secondaryAxis.getLabelOffset() ?
				context.getPageOffset() :
				Float.intBitsToFloat((int) context.getPageSize()) - bounds.getRight();
		}

		return context.getPageOffset();
	}

	private double getSecondarySpan() throws Exception
	{
		// Pixels per value unit; 400 over a range of 100 gives 4.
		return getScaleY() / secondaryAxis.getAxisOptions().getRange();
	}

	private double getPrimarySpan() throws Exception
	{
		// Length of primary axis per unit
		return getScaleX() / primaryAxis.getAxisOptions().getRange();
	}

	private double getSecondaryExtent() throws Exception
	{
		// The part of the range before the crossing: min 0, max 100, crossing 20 gives 20, or 80
		// when reversed; getSecondaryGap gives the rest.
		return Math.abs(
			secondaryAxis.getReverseOrder() ?
				secondaryAxis.getAxisOptions().getMaximum() - secondaryAxis.getAxisOptions().getCrossesAt() :
				secondaryAxis.getAxisOptions().getCrossesAt() - secondaryAxis.getAxisOptions().getMinimum());
	}

	private double getSecondaryGap() throws Exception
	{
		return secondaryAxis.getAxisOptions().getRange() - getSecondaryExtent();
	}

	private double getLeft() throws Exception
	{
		// Same split for the primary axis: getLeft is the part before the crossing, and getRight
		// the part after it.
		return Math.abs(
			primaryAxis.getReverseOrder() ?
				primaryAxis.getAxisOptions().getMaximum() - primaryAxis.getAxisOptions().getCrossesAt() :
				primaryAxis.getAxisOptions().getCrossesAt() - primaryAxis.getAxisOptions().getMinimum());
	}

	private double getRight() throws Exception
	{
		return Math.abs(
			primaryAxis.getReverseOrder() ?
				primaryAxis.getAxisOptions().getCrossesAt() - primaryAxis.getAxisOptions().getMinimum() :
				primaryAxis.getAxisOptions().getMaximum() - primaryAxis.getAxisOptions().getCrossesAt());
	}

	private float getSecondaryTickStep() throws Exception
	{
		// Needs at least two major ticks; 5 ticks over scaleY 300 give 75.
		return getScaleY() / (secondaryAxis.getAxisOptions().getMajorTicks().length - 1);
	}

	private float getSecondaryMinorTickStep() throws Exception
	{
		return getScaleY() / (secondaryAxis.getAxisOptions().getLabelCount() - 1);
	}

	private int getLabelSkip() throws Exception
	{
		// Uses line spacing when the rotation value is near zero and the primary label height fits
		// in one line, and the ascent otherwise.
		float phaseMins = MathUtil.isNearZero(primaryAxis.getBaseTimeUnitMinutes()) &&
			PackedFloatPair.unpackY(cachedPrimaryEnd) <= primaryAxis.getLayoutMetrics().getLineSpacingPoints() ?
			primaryAxis.getLayoutMetrics().getLineSpacingPoints() : primaryAxis.getLayoutMetrics().getAscentPoints();

		return ChartRenderUtil.computeLabelInterval(getSecondaryMinorTickStep(), phaseMins);
	}

	private float getPrimaryTickStep() throws Exception
	{
		return getScaleX() / (primaryAxis.getAxisOptions().getMajorTicks().length - 1);
	}

	private float getPrimaryMinorTickStep() throws Exception
	{
		return getScaleX() /
			(primaryAxis.getAxisOptions().getLabelCount() -1);
	}

	/**
	 * Computes number of labels to skip in each range
	 */
	private int getTickLabelInterval()
		throws Exception
	{
		// A manual label spacing wins; a fixed major unit gives 1; otherwise the interval is
		// computed.
		if (!primaryAxis.getTickLabelSpacingIsAuto())
			return primaryAxis.getTickLabelSpacing();

		if (!primaryAxis.getMajorUnitIsAuto())
			return 1;

		return computeAutoLabelInterval();
	}

	private int computeAutoLabelInterval() throws Exception
	{
		// Axes that are not between categories add the x of the primary label extent to the
		// available width before dividing by the label count.
		float intercept = primaryAxis.isBetweenCategories() ?
			0.0f :
			Float.intBitsToFloat((int) getPrimaryEndPosition());

		float availableWidth = isStacked() ? getPlotArea().getWidth() : getScaleX();
		float matching = availableWidth + intercept;
		matching = matching / primaryAxis.getAxisOptions().getLabelCount();
		return tickLayout.computeInterval(matching, // Maximum label width with padding
			getPrimaryMinorTickStep(), // Step size of the axis ticks
			getPrimaryEndPosition());
	}

	private float getPrimaryCenterOffset() throws Exception
	{
		// Half a primary tick step between categories, else 0; the same rule applies to the
		// secondary axis below.
		return primaryAxis.isBetweenCategories() ?
			getPrimaryTickStep() / 2.0f : 0.0f;
	}

	private float getSecondaryCenterOffset() throws Exception
	{
		return secondaryAxis.isBetweenCategories() ?
			getSecondaryTickStep() / 2.0f : 0.0f;
	}

	private long getSecondaryEndPosition() throws Exception
	{
		// Computed once and reused until the cache holds a packed zero again.
		if (PackedFloatPair.isZeroPacked(cachedSecondaryEnd))
			cachedSecondaryEnd = computeSecondaryPosition();

		return cachedSecondaryEnd;
	}

	/**
	 * Returns the packed label positions of the primary axis, computing them once.
	 */
	protected final long getPrimaryEndPosition() throws Exception
	{
		// Computed once from getPlotEdge unless computeSecondaryMargin already stored a value.
		if (PackedFloatPair.isZeroPacked(cachedPrimaryEnd))
			cachedPrimaryEnd = toAxisPosition(getPlotEdge());

		return cachedPrimaryEnd;
	}
}
