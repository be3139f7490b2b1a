/*
 * Base class for chart planes that map series values onto a rectangle framed by two axes and keep
 * margins inside that rectangle. Point positions come packed in a long from the subclass's
 * computeY. getSeriesValues turns a series into those positions, and getSeriesIndices splits it
 * into runs of drawable points. Layout and rendering each run once, guarded by flags: beginLayout
 * builds layouts for the visible axes and then calls the pre- and post-layout hooks, and flush
 * renders front, then back, then calls onRenderEnd. setBounds grows the margins, updateBounds
 * trims them, and the margins fix the plotting size that getScaleX and getScaleY report.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.IntList2;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.StringUtil;
import tika.words.internal.StrokeStyle;

abstract class AbstractChartPlane implements ChartRenderer
{
	@Override
	public final long computeX(double value, double categoryValue) throws Exception
	{
		// The X position uses the same mapping as computeY, with the flag always passed as true.
		return computeY(value, categoryValue, true);
	}

	@Override
	public abstract long computeY(double value, double categoryValue, boolean flag)
			throws Exception;

	@Override
	public long[] getSeriesValues(ChartSeries series) throws Exception
	{
		// An entry whose value or category is null stays 0, the default for a new long array.
		long[] packedPoints = new long[series.getPointCount()];
		for (int i = 0; i < series.getPointCount(); ++i)
		{
			DataPoint data = series.getCachedValues().get(i);
			DataPoint category;
			if ((category = series.getCategories().get(i)) != null
					&& data != null)
			{
				// A point with a NaN value reuses the position of the previous one
				if ((Double.isNaN(data.getValue()) || Double
						.isNaN(category.getValue())) && i > 0)
				{
					packedPoints[i] = packedPoints[i - 1];
				}
				else
				{
					// A NaN point at index 0 also lands here, because it has no earlier position
					// to copy, so computeY receives the NaN.
					packedPoints[i] = this.computeY(data.getValue(),
							category.getValue(), true);
				}
			}
		}
		return packedPoints;
	}

	/**
	 * Returns pairs of (start index, length) for each run of consecutive
	 * drawable points of the series.
	 */
	@Override
	public final int[] getSeriesIndices(ChartSeries series)
	{
		// startIndex -1 means no run is open. Example: for points valid, valid, null, valid, the
		// loop closes run (0,2) at index 2 and the check after the loop adds (3,1), giving
		// [0,2,3,1].
		int startIndex = -1;
		int length = 0;
		int count = series.getPointCount();
		IntList2 result = new IntList2();
		// Given how the constructor assigns the axes, valueAxis is always the constructor's size_a
		// and alternateAxis its category_a, whatever swapped is.
		ChartAxis valueAxis = swapped ? primaryAxis : secondaryAxis;
		ChartAxis alternateAxis = swapped ? secondaryAxis : primaryAxis;

		for (int i = 0; i < count; ++i)
		{
			DataPoint data = series.getCachedValues().get(i);
			DataPoint category = series.getCategories().get(i);
			if (isInvalidPoint(data, category, startIndex, valueAxis,
					alternateAxis))
			{
				if (startIndex >= 0 && length > 0)
				{
					result.add(startIndex);
					result.add(length);
					length = 0;
					startIndex = -1;
				}
			}
			else
			{
				if (startIndex < 0)
				{
					startIndex = i;
				}
				++length;
			}
		}
		if (startIndex >= 0 && length > 0)
		{
			result.add(startIndex);
			result.add(length);
		}
		return result.toArray();
	}

	/**
	 * A NaN makes a point invalid only while no run is open, so a NaN inside a run extends that
	 * run, and getSeriesValues gives such a point the previous position. A null point, or a
	 * non-positive value on a logarithmic axis, always breaks the run.
	 */
	private static boolean isInvalidPoint(DataPoint data, DataPoint category,
			int startIndex, ChartAxis valueAxis, ChartAxis alternateAxis)
	{
		if (data == null || category == null)
		{
			return true;
		}
		if (startIndex < 0
				&& (Double.isNaN(data.getValue()) || Double.isNaN(category
						.getValue())))
		{
			return true;
		}
		// Non-positive values cannot be shown on a logarithmic axis
		if ((valueAxis.isLogarithmic() && data.getValue() <= 0.0)
				|| (alternateAxis.isLogarithmic() && category.getValue() <= 0.0))
		{
			return true;
		}
		return false;
	}

	@Override
	public final void beginLayout() throws Exception
	{
		// The prepared flag turns repeated calls into no-ops. The hooks run after the axis
		// layouts, with the pre-layout hook first.
		if (!prepared)
		{
			if (!primaryAxis.getHidden())
			{
				// A hidden axis gets no layout, but both hooks still run.
				buildPrimaryLayout();
			}
			if (!secondaryAxis.getHidden())
			{
				buildSecondaryLayout();
			}
			this.onPreLayout();
			this.onPostLayout();
			prepared = true;
		}
	}

	@Override
	public void endLayout() throws Exception
	{
	}

	protected void onPreLayout() throws Exception
	{
	}

	protected void onPostLayout() throws Exception
	{
	}

	protected abstract Canvas2 buildPrimaryLayout() throws Exception;

	protected abstract Canvas2 buildSecondaryLayout() throws Exception;

	protected static float logScaledValue(double value, double range,
			ChartAxis axis) throws Exception
	{
		if (axis.isLogarithmic())
		{
			// The value is shifted by the axis origin and measured from the log of that origin.
			// Example: base 10, origin 1, value 99 gives log10(100) - log10(1) = 2, which is then
			// multiplied by range. Negative values are clamped to 0 first, which gives 0. On a
			// non-logarithmic axis the value is scaled linearly.
			value = (float) (MathUtil2.logBase(Math.max(value, 0.0)
					+ axis.getAxisOptions().getOrigin(), axis.getScaling()
					.getLogBase()) - MathUtil2.logBase(axis
					.getAxisOptions().getOrigin(), axis.getScaling()
					.getLogBase()));
		}
		return (float) (value * range);
	}

	protected final void drawPoint(DataPoint point, boolean category)
			throws Exception
	{
		ChartAxis ax = category ? secondaryAxis : primaryAxis;
		// The point is drawn only if its axis shows tick labels and the point has text. The
		// category flag selects the secondary axis.
		if (!ax.isTickLabelsNone() && StringUtil.hasText(point.getText()))
		{
			drawPointImpl(point, category);
		}
	}

	protected abstract void drawPointImpl(DataPoint point, boolean category)
			throws Exception;

	@Override
	public final void flush() throws Exception
	{
		// The rendered flag makes flush run once: front before back, then the hook.
		if (!rendered)
		{
			renderFront();
			renderBack();
			this.onRenderEnd();
			rendered = true;
		}
	}

	protected void onRenderEnd() throws Exception
	{
	}

	protected abstract void renderFront() throws Exception;

	protected abstract void renderBack() throws Exception;

	protected final void updateBounds() throws Exception
	{
		// Extents are computed first because adjustMargins compares the margins against the
		// bounds.
		computeExtents();
		adjustMargins();
	}

	protected void adjustMargins() throws Exception
	{
		if (layoutEnabled)
		{
			float x1 = bounds.getLeft();
			float y1 = bounds.getTop();
			// x2 and y2 are the distances from the bounds' right and bottom edges to the context
			// position. X is read from the low 32 bits as float bits.
			float x2 = Float.intBitsToFloat((int) this.context.getPosition())
					- bounds.getRight();
			float y2 = PackedFloatPair.unpackY(this.context.getPosition())
					- bounds.getBottom();

			// A margin drops to 0 when it matches its default size or is smaller than the edge
			// distance; otherwise the edge distance is subtracted from it. Example: leftMargin 10
			// with bounds left 4 gives 6.
			leftMargin = isOutside(leftMargin, x1, false) ? 0.0F : leftMargin
					- x1;
			topMargin = isOutside(topMargin, y1, true) ? 0.0F : topMargin - y1;
			rightMargin = isOutside(rightMargin, x2, false) ? 0.0F
					: rightMargin - x2;
			bottomMargin = isOutside(bottomMargin, y2, true) ? 0.0F
					: bottomMargin - y2;
		}
	}

	private boolean isOutside(float margin, float edge, boolean vertical) throws Exception
	{
		// Vertical margins are compared with half the primary axis line spacing, horizontal ones
		// with the hit tolerance.
		return MathUtil.approxEquals(margin, vertical ? getHalfExtent()
				: getHitTolerance()) || margin < edge;
	}

	protected abstract void computeExtents() throws Exception;

	protected void onFinalize() throws Exception
	{
	}

	@Override
	public void setBounds(float l, float r, float t, float b) throws Exception
	{
		// Margins only grow: each keeps the larger of its current value and the requested one.
		leftMargin = Math.max(leftMargin, l);
		rightMargin = Math.max(rightMargin, r);
		topMargin = Math.max(topMargin, t);
		bottomMargin = Math.max(bottomMargin, b);
		if (layoutEnabled)
		{
			// With layout enabled, when the bounds start left of the left margin, the left margin
			// is taken off the right margin; the top and bottom margins are handled the same way.
			if (MathUtil.isPositive(rightMargin) && bounds.getLeft() < leftMargin)
			{
				rightMargin -= leftMargin;
			}
			if (MathUtil.isPositive(bottomMargin) && bounds.getTop() < topMargin)
			{
				bottomMargin -= topMargin;
			}
		}
	}

	@Override
	public Rect getPalette()
	{
		// The origin is at the left and top margins, and the size is the plotting area left after
		// all margins.
		return new Rect(leftMargin, topMargin, getScaleX(), getScaleY());
	}

	@Override
	public Matrix getPoint(int tag, int index)
	{
		// Returns a new Matrix whatever the arguments are.
		return new Matrix();
	}

	@Override
	public Matrix getPointAt(int index)
	{
		return new Matrix();
	}

	@Override
	public final boolean contains(Rect r)
	{
		return false;
	}

	protected final void drawShape(long from, long to, StrokeStyle stroke,
			Canvas2 output, ShapeProperties2 graphics) throws Exception
	{
		ShapeElement shape = ShapeElement.fromPoint(from, to, stroke);
		ChartRenderUtil.renderPictureFill(shape, output, graphics,
				context.getCursor().defaultState());
	}

	protected final void drawRange(long from, long to, ShapeProperties2 graphics,
			boolean category) throws Exception
	{
		// A single segment is wrapped as a two-point array.
		this.drawRangesImpl(new long[] { from, to }, graphics, category);
	}

	protected final void drawRanges(long[] points, ShapeProperties2 graphics,
			boolean category) throws Exception
	{
		this.drawRangesImpl(points, graphics, category);
	}

	private void drawRangesImpl(long[] points, ShapeProperties2 graphics,
			boolean category) throws Exception
	{
		// The category flag selects the cursor's secondary state; otherwise the primary state is
		// used.
		ShapeBase2 trendline = (category ? context.getCursor()
				.secondaryState() : context.getCursor().primaryState());
		// Temporarily render within this plane's bounds
		Rect oldBounds = trendline.getRenderer().getBounds();
		trendline.getRenderer().setBounds(bounds);

		ShapeElement shape = ShapeElement.fromLongArray(points, false, false);
		shape.copyWith(ChartRenderUtil.createSeriesLine(graphics, trendline, 0));

		// The earlier bounds are restored before the shape is drawn, so the plane's bounds apply
		// only while the series line is built.
		trendline.getRenderer().setBounds(oldBounds);
		context.pointAt(0).draw(shape);
	}

	@Override
	public final float getScaleX()
	{
		// Example: width 100 with margins 10 and 15 gives 75. Margins wider than the bounds give
		// 0, not a negative size.
		return Math.max(bounds.getWidth() - (leftMargin + rightMargin), 0.0F);
	}

	@Override
	public final float getScaleY()
	{
		return Math.max(bounds.getHeight() - (topMargin + bottomMargin), 0.0F);
	}

	@Override
	public final Rect getBounds()
	{
		return bounds;
	}

	@Override
	public final float getOffsetX()
	{
		return leftMargin;
	}

	@Override
	public final float getOffsetY()
	{
		return rightMargin;
	}

	@Override
	public final float getWidth()
	{
		return topMargin;
	}

	@Override
	public final float getHeight()
	{
		return bottomMargin;
	}

	protected final float getHitTolerance()
	{
		// The tolerance is the cursor's tolerance enlarged by 25 percent.
		return context.getCursor().tolerance * 1.25F;
	}

	protected final float getHalfExtent() throws Exception
	{
		return primaryAxis.getLineSpacing() / 2.0F;
	}

	public final boolean isStacked()
	{
		return layoutEnabled;
	}

	@Override
	public final float getMarginLeft()
	{
		throw new UnsupportedOperationException(
				"Getting PieVerticalRadius is not supported for this type of plane.");
	}

	@Override
	public final float getMarginTop()
	{
		throw new UnsupportedOperationException(
				"Getting PieHorizontalRadius is not supported for this type of plane.");
	}

	@Override
	public final long getTickCount()
	{
		return bounds.getPackedExtent();
	}

	@Override
	public final ChartFont getFont()
	{
		return context.getChart().getContext().getFont();
	}

	@Override
	public final float getLineWidth()
	{
		return 0.0F;
	}

	protected AbstractChartPlane(ChartAxis size_a, ChartAxis category_a,
			RenderContext3 context, Rect bounds, boolean t)
	{
		// Links the size axis to the category axis when its cross-axis id doesn't match the
		// category axis group.
		if (size_a.getCrossAxisId() != category_a.getAxisGroup())
		{
			size_a.setCrossAxis(category_a);
		}
		this.context = context;
		// When category_a is of the value-axis kind, the roles swap and size_a becomes the primary
		// axis.
		swapped = category_a.isValueAxisKind();
		primaryAxis = swapped ? size_a : category_a;
		secondaryAxis = swapped ? category_a : size_a;
		this.bounds = bounds;
		// This flag gates margin adjustment and is also what isStacked reports.
		layoutEnabled = t;
	}

	protected ChartAxis primaryAxis;
	protected ChartAxis secondaryAxis;
	protected float leftMargin;
	protected float topMargin;
	protected float rightMargin;
	protected float bottomMargin;
	protected boolean swapped;
	protected Rect bounds;
	protected boolean layoutEnabled;
	protected RenderContext3 context;
	/**
	 * prepared and rendered are the run-once guards for beginLayout and flush.
	 */
	private boolean prepared;
	private boolean rendered;
}
