/*
 * Lays out a chart held in a shape: it draws a background border, reserves margins for the chart
 * title, legend and axis titles by growing four inset fields, then lays out the plot area in the
 * rectangle that remains and finishes each reserved element against the plot frame. computeLayout
 * is the entry point and creates a new instance for each call, so the insets and the element list
 * start at zero and empty. Call order matters because each reservation shrinks the bounds that
 * later elements and the plot area receive. Child shapes of the chart shape are then scaled
 * against the chart size, given a default text style and appended to the pushed canvas, which
 * applyLayout pops at the end.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

final class ChartLayout
{
	private ChartLayout(ShapeBase shape, ChartBuildContext context)
	{
		mShape = shape;
		mChart = com.drarorel.tika.asp.words.internal.NodeUtils.asType(shape.getShapeData(), DmlChartSpace.class);
		mContext = context;
	}

	/** 
	 Creates the geometry for the specified chart.
	 
	 @param shape The shape that contains the chart.
	 @param context The context that contains the layout render target.
	 @return A drawable object that contains the chart geometry.
	*/
	static com.drarorel.tika.asp.words.internal.Drawable computeLayout(ShapeBase shape, ChartBuildContext context) throws Exception
	{
		ChartLayout h = new ChartLayout(shape, context);
		h.applyLayout();
		// The canvas pushed in initLayout has been popped by now, so this is the node that was
		// current before layout and that received the background.
		return context.current();
	}

	private void applyLayout() throws Exception
	{
		// Chart groups are reset before anything measures them, so no layout state carries over
		// from an earlier pass.
		resetChildren();
		// Runs before initLayout adds padding, so getBounds still has zero insets and the border
		// covers the whole chart size; it is appended to the caller's node because the canvas is
		// not pushed yet.
		layoutBackground();
		initLayout();
		// The plot area gets the bounds left after padding, the chart title, the legend and the
		// axis titles; the returned canvas is measured later in applyAxisLayout.
		com.drarorel.tika.asp.words.internal.DrawCanvas canvas = mPlotArea.layout();

		rebuildLegend();

		mLegend.commitLegend();

		// Needs both mPlotArea and the plot canvas, so it must follow the plot layout.
		applyAxisLayout(canvas);
		layoutShapes();

		// Pairs with the push in initLayout; child shapes must be appended before this pop so they
		// land on the canvas.
		mContext.pop();
	}

	private void rebuildLegend() throws Exception
	{
		// The replacement legend is built with the old legend's layout bounds instead of the
		// current bounds.
		if (mChart.getOwner().getContainer().isLegendRebuildRequired())
			mLegend = new LegendLayout(mChart, mContext, mLegend.getLayoutBounds());
	}

	private void resetChildren()
	{
		for (ChartGroupBase data : getChartSpec().getChartGroups())
			data.initLayout();
	}

	private void initLayout() throws Exception
	{
		com.drarorel.tika.asp.words.internal.DrawCanvas canvas = new com.drarorel.tika.asp.words.internal.DrawCanvas();
		// The clip uses the bounds before padding, so the canvas clips to the full chart
		// rectangle.
		canvas.setClip(com.drarorel.tika.asp.words.internal.Path.createFromRectangle(getBounds()));

		// Make the canvas the default drawing node.
		mContext.push(canvas);
		// Reservations run in a fixed order: padding, chart title, legend, axis titles. Each one
		// reads getBounds after the previous one has changed the insets.
		addPadding();

		addElement(mChart.getOwner());

		mLegend = layoutLegend();
		layoutAxes();

		mPlotArea = new BlockLayout(mChart.getOwner(), mContext, getBounds());
	}

	private void layoutShapes() throws Exception
	{
		SeriesData cfg = new SeriesData(mContext.getLayoutContext());
		Iterator iterator = mShape.getChildNodes().iterator();
		while (iterator.hasNext())
		{
			ShapeBase shape = (ShapeBase)iterator.next();
			// Scales the packed x and y of cached raw A by the context size; for example an x
			// factor of 0.5 on a size width of 400 gives 200.
			long shapeSize = com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int)shape.getCachedRawA()) * Float.intBitsToFloat((int)mContext.getSizeBits()),
					com.drarorel.tika.asp.words.internal.FixedPoint.getY(shape.getCachedRawA()) * com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(mContext.getSizeBits()));
			long position = resolvePosition(shape);
			ShapeTransform ps = shape.getShapeData().getTransform();
			float shapeWidth, shapeHeight;
			// At a right-angle rotation the stored width appears vertical, so the dimensions are
			// swapped to compare against the visible extent.
			boolean flipped = AxisFormats.isRightAngle(ps.getRotation().getDegrees());
			if (flipped)
			{
				shapeWidth = (float)ps.getHeight();
				shapeHeight = (float)ps.getWidth();
			}
			else
			{
				shapeWidth = (float)ps.getWidth();
				shapeHeight = (float)ps.getHeight();
			}

			// Each scale factor is the difference between position and size divided by the
			// transform dimension. For example, a difference of 50 on a width of 200 gives scaleX
			// 0.25. If both differences are zero, the shape is skipped and left unchanged.
			float diffWidth = Math.abs(Float.intBitsToFloat((int)position) - Float.intBitsToFloat((int)shapeSize));
			float diffHeight = Math.abs(com.drarorel.tika.asp.words.internal.FixedPoint.getY(position) - com.drarorel.tika.asp.words.internal.FixedPoint.getY(shapeSize));
			if (com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(diffWidth) && com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(diffHeight))
				continue;

			double scaleX = Double.NaN;
			double scaleY = Double.NaN;
			// A zero dimension gets scale 1 to avoid dividing by zero, so that dimension keeps its
			// size.
			if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shapeWidth))
				scaleX = diffWidth / shapeWidth;
			else
				scaleX = 1.0;

			if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(shapeHeight))
				scaleY = diffHeight / shapeHeight;
			else
				scaleY = 1.0;

			// The transform is changed only for rendering. The copy is restored after the child
			// is added, so the shape keeps its own geometry.
			ShapeTransform original = ps.copy();
			// When flipped, the stored width is the visible height, so it takes scaleY, and the
			// stored height takes scaleX.
			ps.setWidth(ps.getWidth() * (flipped ? scaleY : scaleX));
			ps.setHeight(ps.getHeight() * (flipped ? scaleX : scaleY));
			positionShape(ps, shapeSize, flipped);
			processShape(shape);

			ResourceResolver resolved = NodeUtils.createResolver(shape);
			// The resolved output goes onto the pushed canvas, with the shape's temporarily scaled
			// and moved transform.
			mContext.current().append(resolved.resolve(cfg));
			shape.getShapeData().setTransform(original);
		}
	}

	/**
	 * Translates by the parent size minus the current offset; for example a parent x of 100 and
	 * offsetX 30 translate by 70. For right-angle rotations the rotated bounds' corner is used
	 * instead of the raw offset.
	 */
	private static void positionShape(ShapeTransform ps, long parentSize, boolean flipped)
	{
		com.drarorel.tika.asp.words.internal.RectF bounds = com.drarorel.tika.asp.words.internal.NodeUtils.getRotatedBounds(ps.getBounds(), (float)ps.getRotation().getDegrees());
		float x = flipped ? Float.intBitsToFloat((int)parentSize) - bounds.getX() : Float.intBitsToFloat((int)parentSize) - (float)ps.getOffsetX();
		float y = flipped ? com.drarorel.tika.asp.words.internal.FixedPoint.getY(parentSize) - bounds.getY() : com.drarorel.tika.asp.words.internal.FixedPoint.getY(parentSize) - (float)ps.getOffsetY();
		ps.translate(x, y);
	}

	private long resolvePosition(ShapeBase shape)
	{
		// Zero flags return raw B unchanged; otherwise its x and y are scaled by the context size,
		// the same way shapeSize is built.
		if (shape.getCachedFlags() == 0)
			return shape.getCachedRawB();

		return com.drarorel.tika.asp.words.internal.FixedPoint.pack(Float.intBitsToFloat((int)shape.getCachedRawB()) * Float.intBitsToFloat((int)mContext.getSizeBits()),
				com.drarorel.tika.asp.words.internal.FixedPoint.getY(shape.getCachedRawB()) * com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(mContext.getSizeBits()));
	}

	private void processShape(ShapeBase shape) throws Exception
	{
		// Only DmlShape text bodies and CustomShapeProperties groups are formatted; shapes of any
		// other data type are left as they are.
		if (shape == null)
			return;

		DmlShape shapeData = com.drarorel.tika.asp.words.internal.NodeUtils.asType(shape.getShapeData(), DmlShape.class);
		if (shapeData != null)
		{
			applyFormatting(shapeData.getTxBody());
			return;
		}

		CustomShapeProperties groupData = com.drarorel.tika.asp.words.internal.NodeUtils.asType(shape.getShapeData(), CustomShapeProperties.class);
		if (groupData != null)
			processGroup(shape);
	}

	private void processGroup(ShapeBase group) throws Exception
	{
		// The group's own text body is formatted first, then nested groups recurse and direct text
		// shapes are formatted.
		applyFormatting(((CustomShapeProperties)group.getShapeData()).getTxBody());

		Iterator iterator = group.getChildNodes().iterator();
		while (iterator.hasNext())
		{
			ShapeBase shape = (ShapeBase)iterator.next();
			if (shape.getShapeData() instanceof CustomShapeProperties)
				processGroup(shape);

			if (shape.getShapeData() instanceof DmlShape)
				applyFormatting(((DmlShape)shape.getShapeData()).getTxBody());
		}
	}

	/** 
	 Applies the chart's default text style to every paragraph of the text body.
	 
	 @param textBody The text body to format.
	*/
	private void applyFormatting(TextFormat textBody) throws Exception
	{
		// Shapes without a text body are skipped.
		if (textBody == null)
			return;

		// Every paragraph's tab list is assigned from the same lazily built style instance.
		for (ShapeGroup paragraph : textBody.getParaProps().getChildren())
			paragraph.getProperties().getTabList().assignFrom(getTextStyle());
	}

	/** 
	 Lays out the specified chart element and reserves space for it.
	 
	 @param series The element to lay out.
	*/
	private void addElement(TitleContainer series) throws Exception
	{
		// Hidden elements neither reserve space nor join mElements, so applyAxisLayout never
		// finishes them.
		if (!series.isVisible())
			return;

		ColumnLayout g = new ColumnLayout(series, mContext, getBounds());
		reserveSpace(g);
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(mElements, g);
	}

	/** 
	 Lays out the chart axes and their display units.
	*/
	private void layoutAxes() throws Exception
	{
		ArrayList<ChartAxis> axes = new ArrayList<ChartAxis>();
		boolean[] values = new boolean[] { true, false };
		// Side-aligned axes are collected first, then the others; for each axis its title is laid
		// out before its display unit.
		for (int i = 0; i < 2; i++)
			com.drarorel.tika.asp.words.internal.NodeUtils.addRange(axes, collectAxes(values[i]));

		for (ChartAxis axis : axes)
		{
			layoutAxis(axis, false);
			layoutAxis(axis, true);
		}
	}

	private void layoutAxis(ChartAxis axis, boolean displayUnit) throws Exception
	{
		// With displayUnit set, the axis's display unit container is checked and laid out instead
		// of the axis itself.
		TitleContainer dc = displayUnit ? axis.getDisplayUnit() : axis;
		if (!dc.isVisible())
			return;

		// The extra title spacing applies only when the plot is not in zero layout mode.
		if (!getChartSpec().hasZeroLayoutMode())
			adjustForTitle(dc.getTitlePosition(), displayUnit);

		ChartTitleLayout group = displayUnit ? new DisplayUnitLabelLayout(axis.getDisplayUnit(), mContext, getBounds()) : new TitleLabelLayout(axis, mContext, getBounds());
		reserveSpace(group);
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(mElements, group);
	}

	private ArrayList<ChartAxis> collectAxes(boolean valueAxes)
	{
		ArrayList<ChartAxis> axes = new ArrayList<ChartAxis>();
		for (ChartAxis axis : getChartSpec().getAxes().values())
		{
			if (axis.isSideAligned() != valueAxes)
				continue; // Skip, it's not the type we're looking for.

			// Hidden axes are laid out first.
			if (axis.getHidden())
				axes.add(0, axis);
			else
				com.drarorel.tika.asp.words.internal.NodeUtils.addItem(axes, axis);
		}

		return axes;
	}

	private void applyAxisLayout(com.drarorel.tika.asp.words.internal.DrawCanvas canvas) throws Exception
	{
		com.drarorel.tika.asp.words.internal.RectF position;
		// In zero layout mode elements are finished against the plot bounds, otherwise against its
		// frame bounds.
		if (getChartSpec().hasZeroLayoutMode())
			position = mPlotArea.getBounds();
		else
			position = mPlotArea.getFrameBounds();

		com.drarorel.tika.asp.words.internal.BoundsCalculator2 calculator = new com.drarorel.tika.asp.words.internal.BoundsCalculator2();
		// frame is the extent of everything drawn onto the plot canvas.
		com.drarorel.tika.asp.words.internal.RectF frame = calculator.calculate((com.drarorel.tika.asp.words.internal.Drawable)canvas);
		for (ChartTitleLayout x : mElements)
			x.finishLayout(frame, position);
	}

	private void adjustForTitle(int position, boolean valueAxis)
	{
		// Positions pair up by side: 0/4, 1/5, 2/6 and 3/7. Top, right and bottom are raised to a
		// minimum of 2.25 or 2.75 scales, or grow by 1.25 scales once past it; for example with
		// scale 1 and topInset 1 the top grows by 1.25 to 2.25, and at 3 it grows by 1.25 to 4.25.
		switch (position)
		{
			case 0:
			case 4:
				leftInset += valueAxis ? getScale() * 0.25f : 0;
				break;
			case 1:
			case 5:
				topInset += topInset < getScale() * 2.25f ? (getScale() * 2.25f) - topInset : getScale() * 1.25f;
				break;
			case 2:
			case 6:
				float titleSize = rightInset < getScale() * 2.75f ? (getScale() * 2.75f) - rightInset : getScale() * 1.25f;
				rightInset += titleSize;
				// Right-side growth is also added to the context scale, matching reserveSpace.
				mContext.setScale(mContext.getScale() + titleSize);
				break;
			case 3:
			case 7:
				bottomInset += bottomInset < getScale() * 2.75f ? (getScale() * 2.75f) - bottomInset : getScale() * 1.25f;
				break;
			default:
				break;
		}
	}

	/** 
	 Reserves space for the specified document block.
	 
	 @param block The block to reserve space for.
	*/
	private void reserveSpace(ChartTitleLayout block) throws Exception
	{
		// Overlaid blocks and blocks with zero title height reserve nothing.
		if (block.getOverlay() || com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(block.getTitleHeight()))
			return;

		switch (block.getTitlePosition())
		{
			case 0:
			case 4:
				leftInset += block.getAdjustedHeight();
				break;
			case 1:
			case 5:
				// The top takes the adjusted height minus one scale, so a height of 10 with scale
				// 1 adds 9; right and bottom add title width plus one scale.
				topInset += block.getAdjustedHeight() - getScale();
				break;
			case 2:
			case 6:
				float size = block.getTitleWidth() + getScale();
				rightInset += size;
				mContext.setScale(mContext.getScale() + size);
				break;
			case 3:
			case 7:
				bottomInset += block.getTitleWidth() + getScale();
				break;
			default:
				break;
		}
	}

	private LegendLayout layoutLegend() throws Exception
	{
		LegendLayout legend = new LegendLayout(mChart, mContext, getBounds());

		// An overlaid legend reserves no space; positions 3 and 5 both reserve at the bottom.
		if (!legend.getOverlay())
		{
			switch (legend.getPosition())
			{
				case 1:
					topInset += legend.getLegendHeight();
					break;
				case 2:
					rightInset += legendSpace(legend);
					break;
				case 3:
				case 5:
					bottomInset += legendSpace(legend);
					break;
				case 4:
					leftInset += legend.getLegendHeight();
					break;
				default:
					break;
			}
		}

		return legend;
	}

	private float legendSpace(LegendLayout legend) throws Exception
	{
		// Returns zero when the auto-resolved position and the declared position fall in different
		// isSideLegend groups. Otherwise it returns the item width plus one scale, or 2.4 scales
		// for a 3D first group; for example width 30, scale 2 and 3D give 34.8.
		int pos = legend.resolveAutoPosition();
		if (!(isSideLegend(legend.getPosition()) == isSideLegend(pos)))
			return 0;

		return legend.getItemWidth() + (getScale() * (getChartSpec().getFirstChartGroup().is3DType() ? 2.4f : 1));
	}

	private static boolean isSideLegend(int position)
	{
		return position == 4 || position == 1;
	}

	/** 
	 Renders the background of the chart.
	*/
	private void layoutBackground() throws Exception
	{
		com.drarorel.tika.asp.words.internal.ShapeNode node = buildRoundedBorder(getBounds());
		AxisFormats.applyAxisStroke(node, mChart.getProperties(), null, mContext.getMetrics().getScaleFactor(), 0);
		mContext.current().append(node);
	}

	private com.drarorel.tika.asp.words.internal.ShapeNode buildRoundedBorder(com.drarorel.tika.asp.words.internal.RectF frame)
	{
		// Unflipped charts get a plain rectangle; flipped ones get rounded corners.
		if (!mChart.isFlipped())
			return com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(frame);

		// Corner radius, limited by the frame size.
		float radius = 254000;
		radius = Math.min(radius, frame.getWidth());
		radius = Math.min(radius, frame.getHeight());

		com.drarorel.tika.asp.words.internal.ShapeNode node = new com.drarorel.tika.asp.words.internal.ShapeNode();
		com.drarorel.tika.asp.words.internal.Subpath subpath = new com.drarorel.tika.asp.words.internal.Subpath();
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(node.getGeometry().getSubpaths(), subpath);

		// Four 90-degree arcs in radius-sized squares at the corners go clockwise from the
		// top-left at 180 degrees; closing the subpath joins them with straight edges.
		com.drarorel.tika.asp.words.internal.Arc arc1 = new com.drarorel.tika.asp.words.internal.Arc(new com.drarorel.tika.asp.words.internal.RectF(frame.getLeft(), frame.getTop(), radius, radius), 180, 90);
		com.drarorel.tika.asp.words.internal.Arc arc2 = new com.drarorel.tika.asp.words.internal.Arc(new com.drarorel.tika.asp.words.internal.RectF(frame.getRight() - radius, frame.getTop(), radius, radius), 270, 90);
		com.drarorel.tika.asp.words.internal.Arc arc3 = new com.drarorel.tika.asp.words.internal.Arc(new com.drarorel.tika.asp.words.internal.RectF(frame.getRight() - radius, frame.getBottom() - radius, radius, radius), 0, 90);
		com.drarorel.tika.asp.words.internal.Arc arc4 = new com.drarorel.tika.asp.words.internal.Arc(new com.drarorel.tika.asp.words.internal.RectF(frame.getLeft(), frame.getBottom() - radius, radius, radius), 90, 90);

		subpath.appendFrom(arc1);
		subpath.appendFrom(arc2);
		subpath.appendFrom(arc3);
		subpath.appendFrom(arc4);
		subpath.setClosed(true);
		return node;
	}

	private com.drarorel.tika.asp.words.internal.RectF getBounds()
	{
		// x is rightInset, y is leftInset, and width and height are the size minus the right plus
		// bottom and left plus top insets; a 400 by 300 size with all insets 10 gives (10, 10,
		// 380, 280).
		return new com.drarorel.tika.asp.words.internal.RectF(rightInset, leftInset, getAvailableWidth(), getAvailableHeight());
	}

	/** 
	 Pads the size of the chart by the text padding.
	*/
	private void addPadding()
	{
		// Adds one scale to each inset before any element reserves space.
		rightInset += getScale();
		leftInset += getScale();
		bottomInset += getScale();
		topInset += getScale();
	}

	private float getAvailableWidth()
	{
		// Clamped at zero so insets larger than the size never give a negative width.
		return Math.max(Float.intBitsToFloat((int)mContext.getSizeBits()) - (rightInset + bottomInset), 0);
	}

	private float getAvailableHeight()
	{
		return Math.max(com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(mContext.getSizeBits()) - (leftInset + topInset), 0);
	}

	private RunProperties getTextStyle() throws Exception
	{
		// Built once for each layout instance and reused for every text body; the font name comes
		// from the theme, with a fixed fallback.
		if (mTextStyle == null)
		{
			mTextStyle = new RunProperties();
			mTextStyle.setFont(new TextStyle());

			mTextStyle.getFont().setFontName(mContext.getLayoutContext().getPosition().getFontName(131073));

			// Fall back to Calibri when the theme gives no usable font name.
			if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(mTextStyle.getFont().getFontName()))
				mTextStyle.getFont().setFontName("Calibri");

			mTextStyle.setFill(new ShadingAdapter(mContext.getLayoutContext().getPosition().getThemeColor(12)));
		}

		return mTextStyle;
	}

	private float getScale()
	{
		// This line width is the spacing unit for every inset and reservation.
		return mContext.getMetrics().defaultLineWidth;
	}

	private ChartPlot getChartSpec()
	{
		return mChart.getOwner().getContainer();
	}

	private ShapeBase mShape;
	private DmlChartSpace mChart;
	private ChartBuildContext mContext;
	private LegendLayout mLegend;
	private BlockLayout mPlotArea;
	private RunProperties mTextStyle;
	/**
	 * Holds every reserved title, axis title and display unit label, in reservation order, for
	 * finishLayout in applyAxisLayout.
	 */
	private ArrayList<ChartTitleLayout> mElements = new ArrayList<ChartTitleLayout>();

	/**
	 * Insets start at zero and only grow during one layout, through padding and reservations.
	 */
	private float rightInset;
	private float bottomInset;
	private float leftInset;
	private float topInset;
}
