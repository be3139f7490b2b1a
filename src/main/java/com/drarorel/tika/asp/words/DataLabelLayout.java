/*
 * Builds, places and attaches the drawing for one chart data label. A static factory resolves
 * which label applies to a series point, measures its text and optional legend key, and moves the
 * node to the origin. It then dispatches on chart type to a placement routine, and each routine
 * ends in setPosition, which turns a packed anchor point and a side code into one translation.
 * After construction, callers run apply to clamp the label inside the canvas and add it to slot 21
 * of the build context. Callers may also run updateLeaderLine, which needs the leader flag set
 * through setShowLeaderLines beforehand.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;

import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.ref.RefPointF;

/**
 * One data label: its drawing node, its measured bounds and the geometry of the point it labels.
 * Points travel as packed longs whose low 32 bits hold the float bits of x, with y read through
 * FixedPoint.getY. Every move updates both the layer transform and labelBounds, so labelBounds
 * keeps describing where the node is drawn.
 */
final class DataLabelLayout
{
	/**
	 * labelType receives the chart type of the series' chart, not the label's own position type;
	 * isLeaderCapable and outsideEndPosition test it against chart-type codes.
	 */
	private DataLabelLayout(ChartBinding chart, ChartDataLabel label, int type,
		DrawCanvas node, RectF labelBounds, RectF pointBounds,
		long startPoint, long endPoint, double startAngle, double angle)
	{
		this.label = label;
		this.layer = node;
		this.labelBounds = labelBounds;
		this.context = chart;
		this.pointBounds = pointBounds;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.startAngle = startAngle;
		this.sweepAngle = angle;
		this.labelType = type;
	}

	/**
	 * Clamps first and attaches second, so the node is appended already holding its final
	 * transform.
	 */
	final void apply() throws Exception
	{
		this.keepInsideChart();
		this.attachTo(this.context.getSource()
			.getSlot(21));
	}

	/**
	 * Does nothing when either the node or the parent is null.
	 */
	final void attachTo(DrawCanvas parent)
	{
		if (this.layer != null && parent != null)
		{
			parent.append(this.layer);
		}
	}

	// Shifts the label so that it stays inside the chart canvas.
	private void keepInsideChart()
		throws Exception
	{
		// Compares the bounds offset by the chart settings' X/Y, while the moves below act on the
		// unshifted labelBounds.
		Transform transform = new Transform();
		transform.translate(this.context.getSettings().getX(),
			this.context.getSettings().getY());
		RectF bounds = transform.transformRect(this.labelBounds);
		// A positioned label without an explicit size is measured one defaultLineWidth wider when
		// its built text shape has no visible style.
		if (this.label.hasPosition() && !this.label
			.hasSize())
		{
			ChartBuildContext renderContext = this.context.getSource();
			ChartShapeProperties labelCollection = this.label.getLabelCollection();
			RenderState seriesStyle =
				this.context.getSource().getMetrics().getSeriesStyle();
			if (!AxisFormats.hasVisibleStyle(TextShapeBuilder
				.buildShape(bounds, renderContext,
					labelCollection, seriesStyle, true)))
			{
				bounds = TextShapeBuilder.expandWidth(bounds,
					this.context.getSource().getMetrics().defaultLineWidth);
			}

		}

		// The canvas spans from (0,0) to the packed chart size. Every edge difference is taken
		// from the same pre-move bounds, so opposing corrections add up. Example: left = -5 and
		// right = 3 give +5 then -3, a net move of +2.
		RectF canvas = new RectF(0L,
			this.context.getSource().getSizeBits());
		float left = bounds.getLeft() - canvas
			.getLeft();
		float right = bounds.getRight() - canvas
			.getRight();
		float top = bounds.getTop() - canvas
			.getTop();
		float bottom = bounds.getBottom() - canvas
			.getBottom();
		if (left < 0.0F)
		{
			this.translate(-left, 0.0F);
		}

		if (right > 0.0F)
		{
			this.translate(-right, 0.0F);
		}

		if (top < 0.0F)
		{
			this.translate(0.0F, -top);
		}

		if (bottom > 0.0F)
		{
			this.translate(0.0F, -bottom);
		}

	}

	// The point is packed into a long whose low 32 bits hold the x coordinate.
	// Position codes: 0 centered, 1 left, 2 right, 3 above, 4 below the point.
	final Transform computeOffset(long point,
		int positionCode)
	{
		// Translation first reaches the point, then offsets by the label size. Example: point
		// (100, 50) with a 40x20 label gives (80, 40) for code 0. With defaultLineWidth 2 the gap
		// is 3, so code 2 gives (103, 40). Any other code leaves the label's top-left corner on
		// the point.
		Transform transform = new Transform();
		transform.translate(
			Float.intBitsToFloat((int) point),
			FixedPoint.getY(point));
		switch (positionCode)
		{
			case 0:
				transform.translate(
					-this.labelBounds.getWidth() / 2.0F,
					-this.labelBounds.getHeight() / 2.0F);
				break;
			case 1:
				transform.translate(
					-(this.labelBounds.getWidth()
						+ this.leaderGap()),
					-this.labelBounds.getHeight() / 2.0F);
				break;
			case 2:
				transform.translate(this.leaderGap(),
					-this.labelBounds.getHeight() / 2.0F);
				break;
			case 3:
				transform.translate(
					-this.labelBounds.getWidth() / 2.0F,
					-(this.labelBounds.getHeight()
						+ this.leaderGap()));
				break;
			case 4:
				transform.translate(
					-this.labelBounds.getWidth() / 2.0F,
					this.leaderGap());
		}

		return transform;
	}

	/**
	 * Every move goes through applyTransform, so the node transform and labelBounds stay in step.
	 */
	final void translate(float x, float y)
	{
		Transform transform = new Transform();
		transform.translate(x, y);
		this.applyTransform(transform);
	}

	private void applyTransform(Transform transform)
	{
		// Without a node, nothing moves, and labelBounds is left unchanged as well.
		if (this.layer != null)
		{
			if (this.layer.getTransform() == null)
			{
				this.layer.setTransform(new Transform());
			}

			// Multiplying appends this step to the existing transform, so successive translations
			// accumulate.
			this.layer.getTransform().multiply(transform);
			this.labelBounds = transform.transformRect(this.labelBounds);
		}

	}

	/**
	 * Uses zero angles and zero leader offset, which suits non-pie points.
	 */
	static DataLabelLayout create(ChartBinding chart,
		int seriesIndex, ChartSeries series, RectF pointBounds,
		long startPoint, long endPoint, long anchorPoint)
		throws Exception
	{
		return createAt(chart, series, seriesIndex,
			pointBounds, startPoint, endPoint,
			anchorPoint, 0.0, 0.0);
	}

	static DataLabelLayout createFromSeries(
		ChartBinding chart, int seriesIndex,
		ChartSeries series, TimedValue point) throws Exception
	{
		// The point bounds are a square of side getValue centred on the packed timestamp point.
		// Example: a point (100, 50) with value 10 gives (95, 45, 10, 10). The same packed value
		// also serves as start, end and anchor.
		return createAt(chart, series, seriesIndex,
			new RectF(
				Float.intBitsToFloat((int) point
					.getTimestamp())
					- point.getValue() / 2.0F,
				FixedPoint
					.getY(point.getTimestamp())
					- point.getValue() / 2.0F,
				point.getValue(), point.getValue()),
			point.getTimestamp(),
			point.getTimestamp(),
			point.getTimestamp(), 0.0, 0.0);
	}

	static DataLabelLayout createRotated(ChartBinding chart,
		int seriesIndex, ChartSeries series, RectF pointBounds,
		RectF explosionBounds, float yOffset,
		double startAngle, double sweepAngle)
		throws Exception
	{
		// Mid-angle of the slice, normalised to degrees.
		double midAngle = DoubleUtil
			.normalizeDegrees(startAngle + sweepAngle
				/ 2.0);
		// In the (0, 180) range the slice bounds are shifted down by yOffset. offsetByLeader later
		// subtracts the same amount, because leaderOffset is set to yOffset.
		if (midAngle > 0.0 && midAngle < 180.0
			&& !DoubleUtil.isZero(yOffset))
		{
			Transform transform = new Transform();
			transform.translate(0.0F, yOffset);
			pointBounds = transform.transformRect(pointBounds);
		}

		// The arc runs from startAngle over half the sweep, so its end point lies at the slice's
		// mid-angle on the ellipse.
		Arc arc = new Arc(pointBounds, startAngle,
			sweepAngle / 2.0);
		long start = arc.getStartPoint();
		long end = arc.getEndPoint();
		// With a non-empty explosion rectangle, the start point comes from the same half-sweep arc
		// on that rectangle instead.
		if (!explosionBounds.isEmpty())
		{
			arc = new Arc(explosionBounds, startAngle,
				sweepAngle / 2.0);
			start = arc.getEndPoint();
		}

		RectF insetBounds = PieSeriesRenderer
			.insetForAngle(pointBounds, midAngle);
		// The only factory path that forwards real angles and the leader offset into the layout.
		return createPlaced(chart, series, seriesIndex,
			insetBounds, start, end, 0L, startAngle, sweepAngle,
			yOffset);
	}

	static DataLabelLayout[] createAll(ChartBinding chart,
		ChartSeries series, long[] filledPoints)
		throws Exception
	{
		return createAllFull(chart, series, filledPoints,
			null, null, null);
	}

	static DataLabelLayout[] createAllWithEnds(
		ChartBinding chart, ChartSeries series, long[] filledPoints,
		long[] endPoints) throws Exception
	{
		return createAllFull(chart, series, filledPoints,
			endPoints, null, null);
	}

	static DataLabelLayout[] createAllFull(ChartBinding chart,
		ChartSeries series, long[] filledPoints,
		long[] endPoints, ChartValuePoint[] xValues, ChartValuePoint[] yValues)
		throws Exception
	{
		// The result has one slot per filled point. Slots stay null for points whose value or
		// category point is missing, or where createPlaced rejects the label.
		DataLabelLayout[] labels =
			new DataLabelLayout[filledPoints.length];
		if (endPoints == null)
		{
			// Without separate end points, each point's anchor is the filled point itself.
			endPoints = filledPoints;
		}

		for (int i = 0; i < filledPoints.length; ++i)
		{
			// The value point comes from xValues when given, otherwise from the series values
			// source. The category point comes from yValues or from the category source.
			ChartValuePoint yValue = xValues == null
				? series.getValuesSource().getPoint(i)
				: xValues[i];
			ChartValuePoint xValue = yValues == null
				? series.getCategorySource().getPoint(i)
				: yValues[i];
			if (yValue != null && xValue != null)
			{
				// With supplied arrays, the label index is taken from the value point's own index
				// rather than the loop position.
				labels[i] = createAt(chart, series,
					xValues == null ? i : yValue.getIndex(),
					RectF.EMPTY, filledPoints[i],
					filledPoints[i], endPoints[i], 0.0, 0.0);
			}
		}

		return labels;
	}

	/**
	 * startAngle and sweepAngle are not forwarded: createPlaced always receives zero angles and a
	 * zero offset from here.
	 */
	private static DataLabelLayout createAt(ChartBinding chart,
		ChartSeries series, int pointIndex,
		RectF pointBounds, long startPoint, long endPoint,
		long anchorPoint, double startAngle,
		double sweepAngle) throws Exception
	{
		return createPlaced(chart, series, pointIndex,
			pointBounds, startPoint, endPoint, anchorPoint,
			0.0, 0.0, 0.0F);
	}

	private static DataLabelLayout createPlaced(
		ChartBinding chart, ChartSeries series,
		int pointIndex, RectF pointBounds, long startPoint,
		long endPoint, long anchorPoint,
		double startAngle, double sweepAngle,
		float yOffset) throws Exception
	{
		// Steps, in order: range check, label lookup, optional legend key, shape build and
		// measure, construction, move to origin, type-specific placement. Null is returned when
		// the end point is out of range (and over-max labels are off), or when no visible label
		// resolves.
		ChartBuildContext chartContext = chart.getSource();
		// An end point outside the plot area drops the label unless the chart shows data labels
		// over the maximum (c:showDLblsOverMax).
		if (!chartContext.isInRange(endPoint)
			&& !chart.getBook().getChartArea().getOwner()
				.getShowDataLabelsOverMax())
		{
			return null;
		}
		ChartDataLabel label = findLabel(
			chart.getBook(), series, pointIndex);
		if (label == null || label.isHidden()
			|| !label.isVisible())
		{
			return null;
		}
		ShapeResizer legendKey = null;
		if (label.getShowLegendKey())
		{
			legendKey = findLegendKey(series.getChart(),
				series, pointIndex, label, chartContext);
		}
		BoundsCalculator2 boundsCalculator =
			new BoundsCalculator2();
		DrawCanvas labelShape;
		RectF labelBounds;
		// A sized label is built to the frame's width, then its bounds are forced to the frame
		// size, centred on the measured text. Example: measured x 10 and width 40 in a 60-wide
		// frame give left = 10 - (60 - 40) / 2 = 0.
		if (label.hasSize())
		{
			RectF canvas =
				new RectF(0L, chartContext.getSizeBits());
			RectF canvasRect = AxisFormats.resolveRect(
				canvas, label.getFrame(),
				chartContext);
			float margin = chartContext.getMetrics().defaultLineWidth;
			labelShape = buildLabelShape(label,
				legendKey, chartContext, boundsCalculator,
				canvasRect.getWidth(), false);
			labelBounds =
				boundsCalculator.calculate((Drawable) labelShape);
			float left = labelBounds.getX()
				- (canvasRect.getWidth()
					- labelBounds.getWidth())
				/ 2.0F;
			float top = labelBounds.getY()
				- (canvasRect.getHeight()
					- labelBounds.getHeight())
				/ 2.0F;
			labelBounds = new RectF(left, top,
				canvasRect.getWidth(), canvasRect.getHeight());
			RenderState styles =
				chartContext.getMetrics().getSeriesStyle();
			// The text is rebuilt within the frame shrunk by one line width and replaces child 0,
			// the text layout appended first by buildLabelShape.
			RectF innerBounds =
				TextShapeBuilder.expandWidth(labelBounds,
					-margin);
			ShapeNode textLayout = TextShapeBuilder
				.buildShape(innerBounds, chartContext,
					label.getLabelCollection(), styles, true);
			labelShape.setChildAt(0, textLayout);
		}
		else
		{
			// Unsized labels wrap to the chart height minus a line width at each side.
			labelShape = buildLabelShape(label,
				legendKey, chartContext, boundsCalculator,
				chartContext.getHeight()
					- 2.0F
						* chartContext.getMetrics().defaultLineWidth,
				true);
			labelBounds =
				boundsCalculator.calculate((Drawable) labelShape);
		}

		// setPosition multiplies into this transform without a null check, so it must exist before
		// any placement.
		labelShape.setTransform(new Transform());
		DataLabelLayout labelBox = new DataLabelLayout(chart, label,
			series.getChart().getChartType(),
			labelShape, labelBounds, pointBounds, startPoint,
			endPoint, startAngle, sweepAngle);
		labelBox.anchorPoint = anchorPoint;
		labelBox.leaderOffset = yOffset;
		// Moves the measured top-left corner to the origin, so later placement offsets are
		// relative to a label at (0, 0).
		labelBox.translate(-labelBounds.getX(),
			-labelBounds.getY());
		labelBox.layoutByType(chart.getBook());
		return labelBox;
	}

	private static DrawCanvas buildLabelShape(
		ChartDataLabel label, ShapeResizer legendKey,
		ChartBuildContext renderContext,
		BoundsCalculator2 boundsCalculator, float lineWidthHint,
		boolean computeHeight) throws Exception
	{
		// The text layout is child 0. The legend key, when shown, is appended after it.
		DrawCanvas labelShape = new DrawCanvas();
		labelShape.setTransform(new Transform());
		TextShapeBuilder textShape = buildLabelPart(label,
			renderContext, lineWidthHint, computeHeight);
		labelShape.append(textShape.getLayout());
		// The text's top edge is passed on so that the key can be aligned vertically with the
		// text.
		RectF textBounds = boundsCalculator
			.calculate((Drawable) textShape.getLayout());
		if (label.getShowLegendKey())
		{
			labelShape = attachLegendKey(legendKey,
				renderContext, textShape, labelShape,
				textBounds.getY(), boundsCalculator);
		}

		return labelShape;
	}

	// Places the legend key left of the label text and shifts the text to its right.
	private static DrawCanvas attachLegendKey(
		ShapeResizer legendKey, ChartBuildContext renderContext,
		TextShapeBuilder textShape, DrawCanvas node,
		float top, BoundsCalculator2 layout)
		throws Exception
	{
		RectF legendBounds = layout
			.calculate((Drawable) legendKey.getElements());
		// The text moves right by the key's right edge plus one line width. This needs the text
		// layout to already hold a transform.
		textShape.getLayout().getTransform()
			.translate(legendBounds.getRight()
				+ renderContext.getMetrics().defaultLineWidth, 0.0F);
		node.append(legendKey.getElements());
		legendKey.getElements().setTransform(new Transform());
		// The key is placed at the text top plus two-thirds of the key height.
		float keyHeight = legendKey.getHeight() * 0.66F;
		legendKey.getElements().getTransform()
			.translate(0.0F, top + keyHeight);
		return node;
	}

	/**
	 * Resolution order: the series' label for this point, then the series-wide label if visible,
	 * then the group's label for the point, then the group-wide label if visible. The first match
	 * wins.
	 */
	private static ChartDataLabel findLabel(
		ChartGroupBase group, ChartSeries series, int pointIndex)
	{
		ChartValuePoint dataValue = series.getValuesSource()
			.getPoint(pointIndex);
		boolean skipEmpty = isSkippedType(group);
		boolean skipEmptyFormat = isSkippedType(group);
		// Missing values always drop the label. #N/A and NaN values keep it for radar groups, for
		// chart type 2, and for non-stacked type 10 groups.
		if (isBlankValue(dataValue, skipEmpty
			|| group.isRadarType()
			|| group.getChartType() == 2))
		{
			return null;
		}
		int pointIndex2 = series.indexOfPoint(dataValue);
		ChartDataLabel label = null;
		if (series.getDataLabels()
			.hasLabel(pointIndex2))
		{
			label =
				series.getDataLabels().get(pointIndex2);
		}
		else if (series.getDataLabels().isVisible())
		{
			label =
				new ChartDataLabel(series
					.getDataLabels().getProperties(),
					series.getChart());
		}
		else if (group.getDataLabels()
			.hasLabel(pointIndex2))
		{
			label =
				group.getDataLabels().get(pointIndex2);
		}
		else if (group.getDataLabels().isVisible())
		{
			label =
				new ChartDataLabel(group.getDataLabels()
					.getProperties(),
					series.getChart());
		}

		if (label != null)
		{
			// The label keeps both the resolved point position and the data point's own index. The
			// format source is looked up by the latter.
			label.setIndex(pointIndex2);
			label.setPointIndex(dataValue.getIndex());
			ChartValuePoint formatValue = series
				.getFormatSource()
				.getPoint(label.getPointIndex());
			if (isBlankValue(formatValue, skipEmptyFormat))
			{
				label = null;
			}
			else
			{
				// Text is refreshed only for labels that survive the format-value check.
				label.refreshText(series);
			}
		}

		return label;
	}

	private static boolean isSkippedType(
		ChartGroupBase group)
	{
		// True only for chart type 10 without stacked grouping.
		if (group.getChartType() == 10
			&& !AxisFormats.isStackedGrouping(group))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// A missing value is blank; #N/A or NaN is blank unless skipEmpty is set.
	private static boolean isBlankValue(
		ChartValuePoint dataValue, boolean skipEmpty)
	{
		if (dataValue == null)
			return true;
		else
		{
			if (("#N/A").equals(dataValue.getText())
				|| Double.isNaN(dataValue.getValue()))
				if (!skipEmpty)
				{
					return true;
				}

			return false;

		}
	}

	private static TextShapeBuilder buildLabelPart(
		ChartDataLabel label, ChartBuildContext renderContext,
		float lineWidthHint, boolean measureOnly)
		throws Exception
	{
		// Linked labels get a copy of their data source, with fresh section properties and a fresh
		// tab list on each paragraph. Each run's effects are then assigned from that new tab list.
		// Unlinked labels use the data source as is.
		boolean linked = label.hasValidSource();
		ChartDataSource context = borderedTextFormat(label);
		// An unlinked label with no data source value gets a new RunProperties instead of the default
		// font.
		LayoutContext options = new LayoutContext(
			context, label.getLabelCollection(),
			!linked && !label.getDataSource().hasValue()
				? new RunProperties()
				: renderContext.getMetrics().getTextBodyStyle()
					.getBaseText(),
			renderContext.getMetrics().getTextBodyStyle()
				.getPrimaryFrame(),
			renderContext.getMetrics().getSeriesStyle(),
			lineWidthHint);
		ChartText labelSource;
		if (!linked || label.getDataSource() == null
			|| label.getDataSource().getContent() == null)
		{
			labelSource = label.getDataSource();
		}
		else
		{
			labelSource = label.getDataSource().copy();
			labelSource.getContent()
				.setSectionProperties(new VheaTable());

			for (ShapeGroup shape : labelSource
				.getContent().getChildren())
			{
				shape.getProperties()
					.setTabList(new RunProperties());

				for (com.drarorel.tika.asp.words.ShapeNode textRun : shape
					.getChildren())
				{
					textRun.getEffects().assignFrom(
						shape.getProperties().getTabList());
				}
			}
		}

		return TextShapeBuilder.build(
			labelSource, options, renderContext,
			measureOnly);
	}

	private static ChartDataSource borderedTextFormat(
		ChartDataLabel label)
	{
		ChartDataSource style;
		// A store that already carries indent flags is used directly. Otherwise the four indents
		// are set on a copy.
		if (label.getLabelStore().getActiveFormat()
			.hasIndentFlags())
		{
			style = label.getLabelStore();
		}
		else
		{
			style = label.getLabelStore().copy();
			style.getActiveFormat()
				.setHangingIndent(38100);
			style.getActiveFormat()
				.setLeftIndent(19050);
			style.getActiveFormat()
				.setFirstLineIndent(38100);
			style.getActiveFormat()
				.setRightIndent(19050);
		}

		return style;
	}

	private static ShapeResizer findLegendKey(
		ChartGroupBase group, ChartSeries series, int barIndex,
		ChartDataLabel label,
		ChartBuildContext renderContext) throws Exception
	{
		ChartDataPoint keyPoint;
		// A per-point key is chosen only when the container has exactly one chart group and that
		// group has one series. Otherwise the series-level data point is used.
		boolean allowKeyPoint = group
			.getContainer().getChartGroups().size() == 1
			&& group.getSeries().size() == 1;
		if (allowKeyPoint)
		{
			keyPoint = series.getDataPointByIndex(barIndex);
		}
		else
		{
			keyPoint = series.getDataPointInternal();
		}

		float keySize = AxisFormats.textHeight(
			label.getLabelStore(), renderContext);
		// keyColor starts as the label font size percentage. When a legend exists, it is replaced
		// by the value from the series' legend entry, or by the legend fill when that entry is
		// null.
		double keyColor = label.getLabelStore()
			.getFirstFont().getFontSize()
			.getPercent();
		ChartLegend legend = group.getContainer()
			.getChart().getLegend();
		if (legend != null)
		{
			LegendEntry key = legend.getEntry(series.getIndex());
			ChartDataSource legendStyle =
				key != null ? key.getFormat()
					: legend.getFill();
			keyColor = legendStyle.getFirstFont()
				.getFontSize().getPercent();
		}

		int colorIndex;
		// Chart types 4, 7, 8, 9 and 12 index the key by point. All others index it by series.
		switch (group.getChartType())
		{
			case 4:
			case 7:
			case 8:
			case 9:
			case 12:
				colorIndex = barIndex;
				break;
			default:
				colorIndex = series.getIndex();
				break;
		}

		return NodeUtils.createLegendKey(group,
			colorIndex, keyPoint, keySize, keyColor,
			renderContext);
	}

	private void layoutByType(ChartGroupBase group)
		throws Exception
	{
		// Types 0-1 default to slot 3 (centred), types 2-6 to slot 8 (right of the point). Types
		// 7, 8, 9 and 12 use the angular best-fit logic, 10-11 the bar logic, and 15 the
		// point-bounds logic. Other types get no type-specific placement.
		switch (group.getChartType())
		{
			case 0:
			case 1:
				this.placeBySlot(3);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				this.placeBySlot(8);
				break;
			case 7:
			case 8:
			case 9:
			case 12:
				this.placeBestFit(group);
				break;
			case 10:
			case 11:
				// Groups of types 10 and 11 must be BarChartGroup instances, or the cast
				// throws.
				this.placeLeaderLabel(
					(BarChartGroup) group);
				break;
			case 15:
				this.placeAtAnchor();
		}

		// A framed label is clamped and then moved by the frame rectangle's X/Y resolved against
		// the canvas.
		if (this.label.hasFrame())
		{
			this.keepInsideChart();
			RectF canvas =
				new RectF(0L, this.context.getSource()
					.getSizeBits());
			RectF resized =
				AxisFormats.resolveRect(canvas,
					this.label.getFrame(),
					this.context.getSource());
			this.translate(resized.getX(),
				resized.getY());
		}

	}

	private void placeBySlot(int slot)
	{
		int labelType;
		// A label type of 0 means unset, so the slot passed by the caller applies.
		if (this.label.getType() != 0)
		{
			labelType = this.label.getType();
		}
		else
		{
			labelType = slot;
		}

		// Label types map to side codes: 1 below, 3 centred, 6 left, 9 above. Every other type
		// goes to the right.
		switch (labelType)
		{
			case 1:
				this.setPosition(this.startPoint, 4);
				break;
			case 3:
				this.setPosition(this.startPoint, 0);
				break;
			case 6:
				this.setPosition(this.startPoint, 1);
				break;
			case 9:
				this.setPosition(this.startPoint, 3);
				break;
			default:
				this.setPosition(this.startPoint, 2);
		}

	}

	private void placeLeaderLabel(
		BarChartGroup group)
	{
		long position = 0L;
		int positionType = 0;
		// Bar direction 1 makes the bar's length vertical, so the anchor's y comes from the start
		// or end point and its x from the bar centre. Otherwise x comes from the point and y from
		// the bar centre.
		boolean axisHorizontal =
			group.getBarDirection() == 1;
		boolean tickOffset =
			group.getGrouping() == 1
				|| group.getGrouping() == 2;
		// A framed label is treated as type 7 and so takes the default branch.
		int labelType2 = this.label.hasFrame()
			? 7 : this.label.getType();
		switch (labelType2)
		{
			case 3:
				position = FixedPoint.pack(
					this.pointBounds.getX()
						+ this.pointBounds.getWidth() / 2.0F,
					this.pointBounds.getY()
						+ this.pointBounds.getHeight()
							/ 2.0F);
				positionType = 0;
				break;
			case 4:
				position = FixedPoint.pack(
					axisHorizontal
						? this.pointBounds.getX()
							+ this.pointBounds.getWidth()
								/ 2.0F
						: Float.intBitsToFloat((int) this
							.startPoint),
					axisHorizontal
						? FixedPoint
							.getY(this.startPoint)
						: this.pointBounds.getY()
							+ this.pointBounds.getHeight()
								/ 2.0F);
				// Side codes chosen here assume a positive extent. flipPosition mirrors them for
				// bars drawn with negative height or width.
				labelType2 = axisHorizontal ? 3 : 2;
				positionType = flipPosition(this.pointBounds,
					axisHorizontal, labelType2);
				break;
			case 5:
				position = FixedPoint.pack(
					axisHorizontal
						? this.pointBounds.getX()
							+ this.pointBounds.getWidth()
								/ 2.0F
						: Float.intBitsToFloat((int) this
							.endPoint),
					axisHorizontal
						? FixedPoint.getY(
							this.endPoint)
						: this.pointBounds.getY()
							+ this.pointBounds.getHeight()
								/ 2.0F);
				labelType2 = axisHorizontal ? 4 : 1;
				positionType = flipPosition(this.pointBounds,
					axisHorizontal, labelType2);
				break;
			default:
			{
				boolean positiveExtent = axisHorizontal
					? this.pointBounds.getHeight() >= 0.0F
					: this.pointBounds.getWidth() >= 0.0F;
				// For grouping 1 or 2 the label is centred on the bar, except when the bar's
				// extent is negative and the label has a frame.
				if (tickOffset
					&& (positiveExtent || !this.label.hasFrame()))
				{
					position = FixedPoint.pack(
						this.pointBounds.getX()
							+ this.pointBounds.getWidth() / 2.0F,
						this.pointBounds.getY()
							+ this.pointBounds.getHeight()
								/ 2.0F);
					positionType = 0;
					break;
				}

				position = FixedPoint.pack(
					axisHorizontal
						? this.pointBounds.getX()
							+ this.pointBounds.getWidth()
								/ 2.0F
						: Float.intBitsToFloat((int) this
							.endPoint),
					axisHorizontal
						? FixedPoint.getY(
							this.endPoint)
						: this.pointBounds.getY()
							+ this.pointBounds.getHeight()
								/ 2.0F);
				labelType2 = axisHorizontal ? 3 : 2;
				positionType = flipPosition(this.pointBounds,
					axisHorizontal, labelType2);
				break;
			}
		}

		// If the label cannot fit in the bar, it moves to the bar's bottom edge (up or down by
		// sign of height) or left edge (left or right by sign of width).
		if (this.needsReposition(position,
			positionType, axisHorizontal, tickOffset))
		{
			if (axisHorizontal)
			{
				position = FixedPoint.pack(
					Float.intBitsToFloat((int) position),
					this.pointBounds.getBottom());
				positionType = this.pointBounds
					.getHeight() < 0.0F ? 4 : 3;
			}
			else
			{
				position = FixedPoint.pack(
					this.pointBounds.getLeft(),
					FixedPoint.getY(position));
				positionType = this.pointBounds
					.getWidth() < 0.0F ? 1 : 2;
			}
		}

		this.setPosition(position, positionType);
	}

	// Tells whether the label does not fit inside the point's bar along the axis.
	private boolean needsReposition(
		long po, int ps, boolean xAxis, boolean tickOffset)
	{
		// Grouping 1 or 2 never repositions, nor does label type 7.
		if (tickOffset)
		{
			return false;
		}

		if (this.label.getType() == 7)
		{
			return false;
		}
		else if ((!DoubleUtil.isZero(
			this.pointBounds.getHeight()) || !xAxis)
			&& (!DoubleUtil.isZero(
				this.pointBounds.getWidth()) || xAxis))
		{
			Transform offset =
				this.computeOffset(po, ps);
			RectF labelJfRectangle =
				offset.transformRect(this.labelBounds);
			RectF intersection = RectF
				.intersect(this.pointBounds, labelJfRectangle);
			// A label fully outside the bar does not need a move. One that partly overlaps needs
			// it when the overlap is shorter than the label along the bar's axis.
			if (intersection.isEmpty())
			{
				return false;
			}
			else
			{
				if (xAxis)
				{
					if (intersection.getHeight() < labelJfRectangle
						.getHeight())
					{
						return true;
					}
				}
				else if (intersection.getWidth() < labelJfRectangle
					.getWidth())
				{
					return true;
				}

				return false;
			}
		}
		else
		{
			return true;
		}
	}

	// Mirrors the position code when the rectangle has a negative extent.
	private static int flipPosition(
		RectF rect, boolean xAxis, int ps)
	{
		// Only the extent along the chosen axis matters. Example: xAxis with height -20 turns code
		// 3 into 4. Codes outside 1-4 pass through unchanged.
		if ((!xAxis || !(rect.getHeight() < 0.0F))
			&& (xAxis || !(rect.getWidth() < 0.0F)))
		{
			return ps;
		}
		else
		{
			switch (ps)
			{
				case 1:
					return 2;
				case 2:
					return 1;
				case 3:
					return 4;
				case 4:
					return 3;
			}

			return ps;
		}
	}

	private void placeAtAnchor()
	{
		long position;
		int positon;
		// Label types map to anchors on the point bounds: 1 bottom-centre below, 6 left-middle to
		// the left, 8 right-middle to the right, 9 top-centre above. Any other type is centred.
		switch (this.label.getType())
		{
			case 1:
				position = FixedPoint.pack(
					this.pointBounds.getX()
						+ this.pointBounds.getWidth() / 2.0F,
					this.pointBounds.getBottom());
				positon = 4;
				break;
			case 6:
				position =
					FixedPoint.pack(
						this.pointBounds.getX(),
						this.pointBounds.getY()
							+ this.pointBounds.getHeight() / 2.0F);
				positon = 1;
				break;
			case 8:
				position =
					FixedPoint.pack(
						this.pointBounds.getRight(),
						this.pointBounds.getY()
							+ this.pointBounds.getHeight() / 2.0F);
				positon = 2;
				break;
			case 9:
				position = FixedPoint.pack(
					this.pointBounds.getX()
						+ this.pointBounds.getWidth() / 2.0F,
					this.pointBounds.getY());
				positon = 3;
				break;
			default:
				position = FixedPoint.pack(
					this.pointBounds.getX()
						+ this.pointBounds.getWidth() / 2.0F,
					this.pointBounds.getY()
						+ this.pointBounds.getHeight() / 2.0F);
				positon = 0;
		}

		this.setPosition(position, positon);
	}

	private void placeBestFit(ChartGroupBase group)
	{
		// Type 9 uses the midpoint both with an explicit position and for every label type. Other
		// types with an explicit position go radial.
		boolean isDoughnut =
			group.getChartType() == 9;
		long position;
		if (this.label.hasPosition())
		{
			position = isDoughnut
				? this.midpointPosition() : this.radialPosition();
		}
		else
		{
			int labelType = isDoughnut ? 3 : this
				.label.getType();
			switch (labelType)
			{
				case 3:
					position =
						this.midpointPosition();
					break;
				case 5:
					position =
						this.outsideEndPosition();
					break;
				case 7:
					position =
						this.radialPosition();
					break;
				default:
					// Any label type other than 3, 5 or 7 logs a warning through the resources
					// drawText call before using the fitter.
					this.context.getSource()
						.getLayoutContext()
						.getResources()
						.drawText(2, 2,
							("Best Fit position of data labels is not fully supported, labels might be rendered on incorrect positions."));
					position =
						this.bestFitPosition();
			}

		}

		// Every branch yields the point where the label's centre should sit, hence code 0.
		this.setPosition(position, 0);
	}

	final void updateLeaderLine()
		throws Exception
	{
		// Framed labels skip the chart-type and enabled checks. Unframed ones need a
		// leader-capable chart type and the flag set by setShowLeaderLines.
		if (this.label.getShowLeaderLines())
		{
			if (!this.label.hasFrame())
			{
				if (!this.isLeaderCapable())
				{
					return;
				}

				if (!this.leaderLinesEnabled)
				{
					return;
				}
			}

			// No leader is drawn for a label overlapping its point under stacked grouping.
			// Otherwise the label is clamped first, so the leader reaches its final position.
			if (this.isOverlappingPoint()
				&& AxisFormats.isStackedGrouping(this.context.getBook()))
			{
				;
			}
			else
			{
				this.keepInsideChart();
				NodeUtils.drawLeader(this);
			}
		}
	}

	private boolean isOverlappingPoint()
	{
		float margin = this.context.getSource().getMetrics().defaultLineWidth;
		// The vertical overlap test is exact, while the horizontal test widens the label by one
		// line width on each side. Example: with margin 2, a label ending at x = 98 still overlaps
		// a point starting at x = 100.
		boolean overlapY =
			this.labelBounds.getBottom() >= this.pointBounds
				.getTop()
				&& this.labelBounds.getTop() <= this.pointBounds.getBottom();
		boolean overlapX =
			this.labelBounds.getRight() + margin >= this.pointBounds.getLeft()
				&& this.labelBounds.getLeft() - margin <= this.pointBounds.getRight();
		return overlapY && overlapX;

	}

	private long midpointPosition()
	{
		long origin = this.startPoint;
		// Averages the start and end points component-wise, then applies the leader offset.
		float x = (Float.intBitsToFloat((int) origin)
			+ Float.intBitsToFloat((int) this.endPoint)) / 2.0F;
		float y =
			(FixedPoint.getY(this.startPoint)
				+ FixedPoint.getY(this.endPoint)) / 2.0F;
		origin = FixedPoint.pack(x, y);
		return this.offsetByLeader(origin);

	}

	private long outsideEndPosition()
	{
		long position;
		// Non-finite angles, or any chart type other than 12, use the angular branch. Type 12 with
		// finite angles places the centre half a label height below the start point.
		if (!Double.isFinite(this.startAngle)
			|| !Double.isFinite(this.sweepAngle)
			|| this.labelType != 12)
		{
			// The point rectangle is shrunk by half the label size on each side, so a label
			// centred on the arc end stays inside the point bounds.
			RectF rect = new RectF(this.pointBounds
				.getX()
				+ this.labelBounds.getWidth() / 2.0F,
				this.pointBounds.getY()
					+ this.labelBounds.getHeight() / 2.0F,
				this.pointBounds.getWidth()
					- this.labelBounds.getWidth(),
				this.pointBounds.getHeight()
					- this.labelBounds.getHeight());
			Arc arc = new Arc(rect, 0.0, this.getMidAngle());
			position = arc.getEndPoint();
			return this.offsetByLeader(position);
		}
		else
		{
			long start = this.startPoint;
			position = FixedPoint.pack(
				Float.intBitsToFloat((int) start),
				FixedPoint.getY(this.startPoint)
					+ this.labelBounds.getHeight() / 2.0F);
			return position;
		}
	}

	private long radialPosition()
	{
		// The point rectangle is grown by leaderGap on every side before the mid-angle point is
		// taken.
		RectF rect = new RectF(this.pointBounds
			.getX()
			- this.leaderGap(),
			this.pointBounds.getY()
				- this.leaderGap(),
			this.pointBounds.getWidth() + 2.0F
				* this.leaderGap(),
			this.pointBounds.getHeight() + 2.0F
				* this.leaderGap());
		Arc arc = new Arc(rect, 0.0, this.getMidAngle());
		long endPoint = arc.getEndPoint();
		// Rotating by 90 degrees picks the side to push the label towards. Example: mid-angle 0
		// becomes 90, so dx = +width/2 and dy = 0. Centred by setPosition, the label's left edge
		// then lands on the arc point.
		double midAngle =
			DoubleUtil.normalizeDegrees(this.getMidAngle() + 90.0);
		float dx = 0.0F;
		float dy = 0.0F;
		if (midAngle > 0.0 && midAngle < 180.0)
		{
			dx = this.labelBounds.getWidth() / 2.0F;
		}
		else if (midAngle > 180.0 && midAngle < 360.0)
		{
			dx = -this.labelBounds.getWidth() / 2.0F;
		}

		if (midAngle >= 0.0 && midAngle < 90.0
			|| midAngle > 270.0 && midAngle <= 360.0)
		{
			dy = -this.labelBounds.getHeight() / 2.0F;
		}
		else if (midAngle > 90.0 && midAngle < 270.0)
		{
			dy = this.labelBounds.getHeight() / 2.0F;
		}

		long startPoint = endPoint;
		float shiftedX =
			Float.intBitsToFloat((int) startPoint) + dx;
		float shiftedY =
			FixedPoint.getY(startPoint) + dy;
		startPoint = FixedPoint.pack(shiftedX, shiftedY);
		return startPoint;
	}

	private long bestFitPosition()
	{
		RefPointF radialPoint =
			new RefPointF(0L);
		RefPointF bestPoint = new RefPointF(0L);
		// The fitter fills both references. On success the radial point is shifted by the leader
		// offset. On failure the best point is used as is, and positionOverridden is set.
		boolean fit = LabelFitter.fit(this,
			radialPoint, bestPoint);
		long point = radialPoint.get();
		long best = bestPoint.get();
		if (!fit)
		{
			this.positionOverridden = true;
			return best;
		}
		else
		{
			return this.offsetByLeader(point);
		}
	}

	private long offsetByLeader(long po)
	{
		double endAngle = DoubleUtil.normalizeDegrees(this.startAngle
			+ this.sweepAngle / 2.0);
		// Undoes the downward shift that createRotated applied to slices whose mid-angle lies in
		// (0, 180).
		if (endAngle > 0.0 && endAngle < 180.0
			&& !DoubleUtil.isZero(this.leaderOffset))
		{
			Transform transform =
				new Transform();
			transform.translate(0.0F, -this.leaderOffset);
			return transform.transformPoint(po);
		}
		else
		{
			return po;
		}
	}

	private void setPosition(long po, int positionCode)
	{
		// Relies on the node transform created in createPlaced.
		Transform offset =
			this.computeOffset(po, positionCode);
		this.layer.getTransform().multiply(offset);
		this.labelBounds = offset.transformRect(this.labelBounds);
	}

	final void setShowLeaderLines(boolean showLeaderLines)
	{
		this.leaderLinesEnabled = showLeaderLines;
	}

	/**
	 * Gap between point and label: 1.5 line widths, so a width of 2 gives 3.
	 */
	final float leaderGap()
	{
		float margin = this.context.getSource().getMetrics().defaultLineWidth;
		return 1.5F * margin;
	}

	/**
	 * Returns half the width of pointBounds.
	 */
	final float getHalfLabelWidth()
	{
		return this.pointBounds.getWidth() / 2.0F;
	}

	/**
	 * Returns half the height of pointBounds.
	 */
	final float getHalfLabelHeight()
	{
		return this.pointBounds.getHeight() / 2.0F;
	}

	final long getPointPosition()
	{
		return com.drarorel.tika.asp.words.internal.NodeUtils
			.getCenter(this.pointBounds);
	}

	final RectF getPointBounds()
	{
		return this.pointBounds;
	}

	final RectF getLabelBounds()
	{
		return this.labelBounds;
	}

	final double getStartAngle()
	{
		return this.startAngle;
	}

	final double getSweepAngle()
	{
		return this.sweepAngle;
	}

	final double getMidAngle()
	{
		// NaN marks the value as not yet computed, so medianAngle runs on first use and the result
		// is reused after that.
		if (Double.isNaN(this.midAngle))
		{
			this.midAngle = PieSeriesRenderer
				.medianAngle(this.startAngle,
					this.sweepAngle, this.pointBounds);
		}

		return this.midAngle;
	}

	final boolean isPositionOverridden()
	{
		return this.positionOverridden;
	}

	final ChartBuildContext getChart()
	{
		return this.context.getSource();
	}

	final ChartDataLabel getLabel()
	{
		return this.label;
	}

	final int getLabelType()
	{
		return this.labelType;
	}

	private boolean isLeaderCapable()
	{
		// Chart types 7, 8, 9 and 12 are the ones placed by placeBestFit.
		switch (this.labelType)
		{
			case 7:
			case 8:
			case 9:
			case 12:
				return true;
			default:
				return false;
		}
	}

	final long getStartPoint()
	{
		return this.startPoint;
	}

	final long getEndPoint()
	{
		return this.endPoint;
	}

	final long getAnchorPoint()
	{
		return this.anchorPoint;
	}

	/**
	 * Binding that supplies the build context, settings and owning group.
	 */
	private ChartBinding context;

	private ChartDataLabel label;

	private DrawCanvas layer;

	/**
	 * Current drawn bounds of the label. Every translation updates them together with the node
	 * transform.
	 */
	private RectF labelBounds;

	/**
	 * Bounds of the labelled point or slice. They stay fixed after construction and are used as
	 * the reference for placement.
	 */
	private RectF pointBounds;

	private long startPoint = 0L;

	private long endPoint = 0L;

	/**
	 * Set only by createPlaced. It is zero for every path except create and createAllFull.
	 */
	private long anchorPoint = 0L;

	private double midAngle = Double.NaN;

	private double startAngle;

	private double sweepAngle;

	/**
	 * False until setShowLeaderLines is called, which blocks leaders for unframed labels.
	 */
	private boolean leaderLinesEnabled;

	/**
	 * Set when the fitter fails and the fallback point is used.
	 */
	private boolean positionOverridden;

	private int labelType;

	/**
	 * Equal to the yOffset given to createRotated, and zero for all other factories.
	 */
	private float leaderOffset;
}
