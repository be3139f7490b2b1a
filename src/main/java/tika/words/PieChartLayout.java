/*
 * Draws a pie whose selected or small points are pulled out of the main pie, merged into one
 * combined last slice, and shown again beside it. When the display mode is 1 the side group is a
 * second pie; otherwise it is a column of stacked rectangles. renderContent runs the steps in
 * order: split the first series' points, size and place both areas, draw the main slices, draw the
 * side group, then join the two with a pair of leader lines. All shapes are added between one
 * context push and its pop.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.ArrayUtil;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.SliceTransform;
import gti.cn.tika.words.ref.Ref;
import gti.cn.tika.words.ref.RefPointF;

final class PieChartLayout extends PieChartRenderer
{
	public PieChartLayout(ChartGroup2 chart)
	{
		super(chart);
		// The chart must be a PieChartOptions, or this cast throws ClassCastException.
		options = (PieChartOptions)chart;
	}	
	private PieChartOptions options;

	@Override
	protected final void renderContent(ChartRenderer calculator, RenderContext3 context) throws Exception
	{
		if (getFirstSeries() == null) return;
		context.push(context.pointAt(4));
		DataPoint[] points = getFirstSeries().getCategories().getPointArray();
		Ref<DataPoint[]> first = new Ref<DataPoint[]>(null);
		Ref<DataPoint[]> second = new Ref<DataPoint[]>(null);
		// After this call, the main array ends with one combined slice that stands for everything
		// moved to the side group.
		splitPoints(points, first, second);
		points = first.get();
		DataPoint[] others = second.get();
		Ref<Rect> firstBounds = new Ref<Rect>(null);
		Ref<Rect> secondBounds = new Ref<Rect>(null);
		computeBounds(calculator, firstBounds, secondBounds);		
		Rect bounds = firstBounds.get();
		Rect otherBounds = secondBounds.get();
		WedgeRenderer wedgeRenderer = new WedgeRenderer(getFirstSeries(), context);
		// Slices start at half the combined slice's sweep. If the sweeps cover a full turn, the
		// combined slice ends up centred on angle 0: with a last sweep of 90, drawing starts at 45
		// and that slice spans 315 to 405.
		double midAngle = computeMidAngle(points, bounds);
		drawSlices(points, bounds, midAngle, calculator, wedgeRenderer);
		if (isVertical())
		{
			drawSlices(others, otherBounds, midAngle, calculator, wedgeRenderer);
		}
		else
		{
			drawLabels(others, otherBounds, context);
		}
		drawLeaderLines(midAngle, bounds, otherBounds, context);
		context.pop();
	}
	private void drawLeaderLines(double angle, Rect bounds, Rect otherBounds, RenderContext3 context) throws Exception
	{
		long from;
		long to;
		long from2;
		long to2;
		// Below 90, the line ends on the main pie come from an arc that starts at minus the angle
		// and spans twice the angle. The other ends are tangent points on the side pie or the
		// column's left corners.
		if (angle < 90.0)
		{
			ArcDescriptor arc = new ArcDescriptor(bounds, -angle, angle * 2.0);
			to2 = arc.getStartPoint();
			from2 = arc.getEndPoint();
			if (isVertical())
			{
				RefPointF start = new RefPointF(0L);
				RefPointF end = new RefPointF(0L);
				findTangentPoints(otherBounds, to2, from2, start, end);
				to = start.get();
				from = end.get();
			}
			else
			{
				to = PackedPoint.packFloats(otherBounds.getLeft(), otherBounds.getTop());
				from = PackedPoint.packFloats(otherBounds.getLeft(), otherBounds.getBottom());
			}
		}
		else if (isVertical())
		{
			// The shorter rect gives line ends at the top and bottom of its horizontal centre, and
			// the other rect gives the tangent points; on equal heights, the main bounds give the
			// ends.
			Rect bigBounds = (bounds.getHeight() > otherBounds.getHeight() ? otherBounds : bounds);
			Rect smallBounds = (bounds.getHeight() > otherBounds.getHeight() ? bounds : otherBounds);
			to2 = PackedPoint.packFloats((bigBounds.getLeft() + bigBounds.getRight()) / 2.0F, bigBounds.getTop());
			from2 = PackedPoint.packFloats((bigBounds.getLeft() + bigBounds.getRight()) / 2.0F, bigBounds.getBottom());
			RefPointF start = new RefPointF(0L);
			RefPointF end = new RefPointF(0L);
			findTangentPoints(smallBounds, to2, from2, start, end);			
			to = start.get();
			from = end.get();
		}
		else
		{
			to2 = PackedPoint.packFloats(otherBounds.getLeft(), otherBounds.getTop());
			from2 = PackedPoint.packFloats(otherBounds.getLeft(), otherBounds.getBottom());
			// When the main pie is taller than the column, the lines end at tangent points on the
			// pie; otherwise they end at the top and bottom of the pie's horizontal centre.
			if (bounds.getHeight() > otherBounds.getHeight())
			{
				RefPointF start = new RefPointF(0L);
				RefPointF end = new RefPointF(0L);
				findTangentPoints(bounds, to2, from2, start, end);				
				to = start.get();
				from = end.get();
			}
			else
			{
				to = PackedPoint.packFloats((bounds.getLeft() + bounds.getRight()) / 2.0F, bounds.getTop());
				from = PackedPoint.packFloats((bounds.getLeft() + bounds.getRight()) / 2.0F, bounds.getBottom());
			}
		}
		drawLine(to2, to, context);
		drawLine(from2, from, context);
	}
	// Points where lines from the two given points touch the ellipse inscribed in the bounds.
	private static void findTangentPoints(Rect bounds, long from1, long to1, RefPointF to, RefPointF from)
	{
		// X is read as the float in the packed long's low 32 bits, and Y through unpackY. The
		// radius used is half the bounds' width.
		long centre = PackedPoint.packFloats((bounds.getLeft() + bounds.getRight()) / 2.0F, (bounds.getTop() + bounds.getBottom()) / 2.0F);
		double d1 = Math.sqrt(Math.pow(Float.intBitsToFloat((int)from1) - Float.intBitsToFloat((int)centre), 2) + Math.pow(PackedPoint.unpackY(from1) - PackedPoint.unpackY(centre), 2));
		// d2 is the tangent length from the first point: the square root of d1 squared minus the
		// radius squared. For a radius of 3 and a point 5 away, it is 4. The same length is also
		// used for the second point.
		double d2 = Math.sqrt(Math.pow(d1, 2) - Math.pow(bounds.getWidth() / 2.0f, 2));
		long[] a = intersectCircles(from1, d2, centre, bounds.getWidth() / 2.0f);
		long[] b = intersectCircles(to1, d2, centre, bounds.getWidth() / 2.0f);
		// From each pair of intersection points, the first ref keeps the point with the smaller Y
		// and the second keeps the one with the larger Y.
		to.set(PackedPoint.unpackY(a[0]) < PackedPoint.unpackY(a[1]) ? a[0] : a[1]);
		from.set(PackedPoint.unpackY(b[0]) > PackedPoint.unpackY(b[1]) ? b[0] : b[1]);
	}
	private void drawLine(long from, long to, RenderContext3 context) throws Exception
	{
		ShapeElement line = ShapeElement.fromPoint(from, to);
		ChartRenderUtil.renderSeriesFormat(line, options.getLineFormat(), null, context.getCursor().getLineStyle(), 0);
		context.current().add(line);
	}
	private void computeBounds(ChartRenderer calculator, Ref<Rect> mainBounds, Ref<Rect> otherBounds) throws Exception
	{
		// dimension is the main radius, taken from the left margin after applyExplosion. Spacing
		// and padding are percentages of it, giving the side size and the gap.
		float dimension = applyExplosion(calculator.getMarginLeft());
		float dimension2 = dimension * (options.getSpacing() / 100F);
		float dimension3 = dimension * (options.getPadding() / 100F);
		if (!isVertical())
		{
			// In column mode the side size is halved; dimension6 below doubles it back to give the
			// column's width.
			dimension2 /= 2F;
		}
		// dimension4 is the width needed for both areas plus the gap. For example, in pie mode a
		// radius of 100 with spacing 50 and padding 20 needs 320; with a width of 160 the factor
		// is 0.5, which gives a radius of 50, a side size of 25 and a total of 160.
		float dimension4 = (dimension * 2F) + (dimension2 * 2F) + dimension3;
		float dimension5 = calculator.getBounds().getWidth() / dimension4;
		if (!isVertical())
		{
			// A column must also fit the height, so the factor is capped at the height divided by
			// four times the halved side size.
			dimension5 = Math.min(dimension5, calculator.getBounds().getHeight() / (dimension2 * 4F));
		}
		if (dimension5 < 1F)
		{
			dimension *= dimension5;
			dimension2 *= dimension5;
			dimension4 *= dimension5;
		}
		long location = calculator.getCount();
		float dimension6 = (isVertical() ? dimension2 : (dimension2 * 2F));
		// Both centres take the Y of the packed point from getCount, and the pair is centred
		// horizontally as a block. In the example above, the main centre X is 50 and the side X is
		// 135.
		long loc1 = PackedPoint.packFloats(((calculator.getBounds().getWidth() - dimension4) / 2F) + dimension, PackedPoint.unpackY(location));
		long loc2 = PackedPoint.packFloats(((calculator.getBounds().getWidth() + dimension4) / 2F) - dimension6, PackedPoint.unpackY(location));
		mainBounds.set(createBounds(loc1, dimension));
		otherBounds.set(createBoundsWithOffset(loc2, dimension6, dimension2));
	}
	private void splitPoints(DataPoint[] inputPoints, Ref<DataPoint[]> mainPoints, Ref<DataPoint[]> otherPoints)
	{
		// isOtherSlice runs in both passes, so the array sizes from the first pass fit the fill in
		// the second only while the options and values stay unchanged. Input order is kept.
		double total = sumValues(inputPoints);
		int count = 0;
		for (int i = 0; i < inputPoints.length; i++)
		{
			if (isOtherSlice(inputPoints, i, total))
			{
				count++;
			}
		}
		// With no side points, the main array holds just the inputs and the side array holds one
		// FormattedNumber2 placeholder built with 0. Otherwise the main array has one extra last
		// slot; for example, 5 points with 2 aside give main 4 and side 2.
		if (count == 0)
		{
			mainPoints.set(new DataPoint[inputPoints.length]);
			otherPoints.set(new DataPoint[1]);
		}
		else
		{
			mainPoints.set(new DataPoint[inputPoints.length - count + 1]);
			otherPoints.set(new DataPoint[count]);
		}
		int mainIndex = 0;
		int otherIndex = 0;
		for (int i = 0; i < inputPoints.length; i++)
		{
			if (isOtherSlice(inputPoints, i, total))
			{
				otherPoints.get()[otherIndex++] = inputPoints[i];
			}
			else
			{
				mainPoints.get()[mainIndex++] = inputPoints[i];
			}
		}
		if (count == 0)
		{
			otherPoints.get()[0] = new FormattedNumber2(inputPoints.length, 0, null);
		}
		else
		{
			// The extra slot gets a FormattedNumber2 built from the input count and the total of
			// the side points.
			mainPoints.get()[mainPoints.get().length - 1] = new FormattedNumber2(inputPoints.length, sumValues(otherPoints.get()), null);
		}
	}
	private boolean isOtherSlice(DataPoint[] points, int index, double total)
	{
		switch (options.getFilterType())
		{
		// Case 1 moves listed indices aside; case 4 moves values below the threshold. Case 2
		// compares percent of the total with the threshold, so 5 of 200 is 2.5 and goes aside at a
		// threshold of 3. Any other type moves the last getOtherCount points aside.
		case 1:
			return ArrayUtil.contains(options.getIndices(), points[index].getIndex());
		case 4:
			return points[index].getValue() < options.getThreshold() ? true : false;
		case 2:
			return (points[index].getValue() / total) * 100D < options.getThreshold() ? true : false;
		default:
			return index >= points.length - getOtherCount(points.length) ? true : false;
		}
	}
	private int getOtherCount(int length)
	{
		if (Double.isNaN(options.getThreshold()))
		{
			// With a NaN threshold, more than 3 points move the last 2 aside and otherwise the
			// last 1. A set threshold is truncated, so 2.9 gives 2.
			return length > 3 ? 2 : 1;
		}
		return (int)options.getThreshold();
	}
	private void drawSlices(DataPoint[] inputPoints, Rect bounds, double angle, ChartRenderer calculator, WedgeRenderer renderer) throws Exception
	{
		if (inputPoints.length == 0)
		{
			return;
		}
		float f = bounds.getWidth() / 2F;
		double total = sumValues(inputPoints);
		ChartSeries series = buildSeries(inputPoints);
		double start = angle;
		// There is one sweep per point, and start advances by each sweep so the slices sit edge to
		// edge.
		double[] sweeps = computeSliceAngles(start, inputPoints, total, bounds);
		for (int i = 0; i < sweeps.length; i++)
		{
			int catIndex = inputPoints[i].getIndex();
			ChartDataPoint point = getFirstSeries().getPointByIndex(catIndex);
			SliceTransform descriptor = computeSlice(start, sweeps[i], f, point.getExplosion(), calculator);
			Rect layout = descriptor.apply(bounds);
			// A slice with zero sweep is not drawn, but it still gets a label layout.
			if (!MathUtil.isZero(sweeps[i]))
			{
				renderer.drawSlice(start, sweeps[i], layout, Rect.EMPTY, catIndex);
			}
			Rect legendKeyLayout = new Rect(CollectionUtil.getLocation(layout), 0L);
			addItem(DataLabelLayout.forSlice(getCalculator(), catIndex, series, layout, legendKeyLayout, 0F, start, sweeps[i]));
			start += sweeps[i];
		}
	}
	private ChartSeries buildSeries(DataPoint[] points)
	{
		// The copy gets fresh sources that hold only the given points. Counts are set to the
		// largest index plus 1, so indices 0, 2 and 5 give 6.
		ChartSeries series = getFirstSeries().copy();
		series.getErrorValues().setSource(new DataSeries(getFirstSeries().getErrorValues().getSourceType(), false));
		series.getCategories().setSource(new DataSeries(getFirstSeries().getErrorValues().getSourceType(), false));
		int max = 0;
		for (DataPoint point : points)
		{
			series.getErrorValues().getPoints().add(point);
			series.getCategories().getPoints().add(point);
			max = Math.max(max, point.getIndex());
		}
		series.getCategories().getPoints().setCount(max + 1);
		series.getErrorValues().getPoints().setCount(max + 1);
		return series;
	}
	private void drawLabels(DataPoint[] points, Rect bounds, RenderContext3 context) throws Exception
	{
		double total = sumValues(points);
		float[] lengths = new float[points.length];
		// Each rectangle's length is its share of the bounds' height, with missing points counting
		// as 0. For a height of 100 and values 30 and 10, the lengths are 75 and 25, stacked from
		// the top onward.
		double scale = bounds.getHeight() / total;
		for (int i = 0; i < points.length; i++)
		{
			double value = (DataPoint.isMissing(points[i]) ? 0D : points[i].getValue());
			lengths[i] = (float)(value * scale);
		}
		float start = bounds.getTop();
		for (int i = 0; i < lengths.length; i++)
		{
			int index = points[i].getIndex();
			ChartDataPoint point = getFirstSeries().getPointByIndex(index);
			Rect layout = Rect.fromEdges(bounds.getLeft(), start + lengths[i], bounds.getRight(), start);
			ShapeElement shape = ShapeElement.fromRect(layout);
			ChartRenderUtil.renderPointWithPicture(shape, context.current(), point, context.getCursor().getFillStyle(), index);
			long legendKey = CollectionUtil.getLocation(layout);
			// The name label sits at the layout's bottom edge and the value label at its top, both
			// at the X of the layout's location.
			long nameLayout = PackedPoint.packFloats(Float.intBitsToFloat((int)legendKey), layout.getBottom());
			long valueLayout = PackedPoint.packFloats(Float.intBitsToFloat((int)legendKey), layout.getTop());
			addItem(DataLabelLayout.forBar(getCalculator(), index, getFirstSeries(), layout, nameLayout, valueLayout, legendKey));
			start += lengths[i];
		}
	}
	private static double sumValues(DataPoint[] points)
	{
		double total = 0;
		for (DataPoint point : points)
		{
			// Missing points add nothing to the total.
			if (!DataPoint.isMissing(point))
			{
				FormattedNumber2 number = CollectionUtil.safeCast(point, FormattedNumber2.class);
				total += (number != null ? number.getValue() : point.getValue());
			}
		}
		return total;
	}
	private static double computeMidAngle(DataPoint[] inputPoints, Rect bounds)
	{
		double total = sumValues(inputPoints);
		double[] sweeps = computeSliceAngles(0D, inputPoints, (float)total, bounds);
		// Angles are computed from 0, and only half the last sweep is kept; an empty array gives
		// 0.
		return (sweeps.length == 0 ? 0D : sweeps[sweeps.length - 1] / 2D);
	}
	// Intersection points of two circles; empty when they do not meet.
	private static long[] intersectCircles(long center, double radius, long circleCenter, double circleRadius)
	{
		double d = Math.sqrt(Math.pow(Float.intBitsToFloat((int)circleCenter) - Float.intBitsToFloat((int)center), 2) + Math.pow(PackedPoint.unpackY(circleCenter) - PackedPoint.unpackY(center), 2));
		// This happens when the centres are farther apart than the summed radii; the next check
		// covers one circle lying inside the other.
		if (d > radius + circleRadius)
		{
			return new long[0];
		}
		if (d < Math.abs(radius - circleRadius))
		{
			return new long[0];
		}
		// a is the distance from the first centre to the chord midpoint (x2, y2), and h is half
		// the chord. For centres 8 apart with radii 5 and 5, a is 4 and h is 3.
		double a = (Math.pow(radius, 2) - Math.pow(circleRadius, 2) + Math.pow(d, 2)) / (2D * d);
		double x2 = Float.intBitsToFloat((int)center) + (Float.intBitsToFloat((int)circleCenter) - Float.intBitsToFloat((int)center)) * a / d;
		double y2 = PackedPoint.unpackY(center) + (PackedPoint.unpackY(circleCenter) - PackedPoint.unpackY(center)) * a / d;
		double h = Math.sqrt(Math.pow(radius, 2) - Math.pow(a, 2));
		double x3 = -(PackedPoint.unpackY(circleCenter) - PackedPoint.unpackY(center)) * (h / d);
		double y3 = (Float.intBitsToFloat((int)circleCenter) - Float.intBitsToFloat((int)center)) * (h / d);
		long[] result = new long[2];
		result[0] = PackedPoint.packFloats((float)(x2 + x3), (float)(y2 + y3));
		result[1] = PackedPoint.packFloats((float)(x2 - x3), (float)(y2 - y3));
		return result;
	}
	private boolean isVertical()
	{
		// Display mode 1 selects the second-pie layout; any other value selects the column.
		return options.getDisplayMode() == 1 ? true : false;
	}
}
