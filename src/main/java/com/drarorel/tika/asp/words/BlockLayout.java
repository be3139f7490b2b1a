/*
 * Builds the drawing for a chart's plot area: it resolves the plot rectangle, creates one plane
 * per axis pair of chart groups, pads the planes alike, draws the plot frame and then renders each
 * group into a new canvas. The order in layout() is fixed: planes are created and padded first,
 * the frame is drawn from that padding, groups render through their planes, and the slot canvases
 * held by the context are gathered at the end. Planes are cached by the group's axis ids, so
 * groups on the same axes share one plane.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lays out the chart groups of a chart into a draw canvas,
 * creating one plane layout per pair of axes.
 */
final class BlockLayout
{
	/**
	 * Bounds are resolved once here from the given rectangle and the plot's layout, but
	 * splitBlocks may later replace them.
	 */
	BlockLayout(DmlChart chart, ChartBuildContext renderContext, RectF rectangleF)
	{
		section = chart;
		paragraph = chart.getContainer();
		parentBounds = rectangleF;
		bounds = AxisFormats.resolveRect(rectangleF, paragraph.getLayout(), renderContext);
		context = renderContext;
	}

	/**
	 * The canvas is registered with the context before any child work and popped last, so the
	 * frame, the group drawings and the gathered slots all land between these two calls; the
	 * translation uses the final bounds, which splitBlocks may have changed.
	 */
	final DrawCanvas layout() throws Exception
	{
		DrawCanvas p = new DrawCanvas();
		context.append(p);
		layoutChildren();
		placeBlock();
		layoutAll();
		p.setTransform(new Transform());
		p.getTransform().translate(bounds.getLeft(), bounds.getTop());
		context.pop();
		return p;
	}

	private void placeBlock() throws Exception
	{
		RenderState styleBase = pickStyle();
		RectF frame = createFrame();
		ShapeNode shapeNode = ShapeNode.ofRectangle(frame);
		
		AxisFormats.applyAxisStroke(shapeNode, paragraph.getFormatting(), null, styleBase, 1);
		context.current().append(shapeNode);
	}

	/**
	 * The checks run in order: a plot with exactly one group of a type-A kind (7, 8, 9 or 12) gets
	 * the compact style, even if the chart has a text format.
	 */
	private RenderState pickStyle()
	{
		ChartGroupBase j;
		if (paragraph.getChartGroups().size() == 1 && isTypeA((j = paragraph.getChartGroups().get(0)).getChartType()))
		{
			return context.getMetrics().getCompactStyle();
		}
		if (section.getTextFormat() != null)
		{
			return context.getMetrics().getTitledStyle();
		}
		return context.getMetrics().getDefaultStyle();
	}

	/**
	 * Padding is the maximum over all visible groups, and it is applied only after every plane
	 * exists, so each plane receives the same four values.
	 */
	private void layoutChildren() throws Exception
	{
		RectF k = computeBounds();
		paragraph.layoutAll(k, context);
		splitBlocks();
		for(ChartGroupBase j:paragraph.getVisibleChartGroups())
		{
			accumulatePadding(getOrCreateChild(j));
		}

		applyPadding();
	}

	private void applyPadding() throws Exception
	{
		Map.Entry entry;
		for (Iterator localIterator = childMap.entrySet().iterator(); localIterator.hasNext(); )
		{
			entry = (Map.Entry) localIterator.next();
			ChartPlane child = (ChartPlane) entry.getValue();
			child.setBounds(padTop, padLeft, padBottom, padRight);
		}
	}

	/**
	 * In zero layout mode without a text format the width grows by two default line widths, so a
	 * 100-wide plot with line width 0.75 becomes 101.5, and the height is taken from the parent
	 * rectangle rather than the resolved one.
	 */
	private RectF computeBounds()
	{
		RectF bounds = this.bounds;
		if (paragraph.hasZeroLayoutMode() && section.getTextFormat() == null)
		{
			float num = this.bounds.getWidth() + context.getMetrics().defaultLineWidth * 2.0F;
			return new RectF(bounds.getLeft(), bounds.getTop(), num, this.parentBounds.getHeight());
		}
		if(paragraph.isFirstGroupDoughnut())
		{
			// For a doughnut as the first group the rectangle keeps its size and moves up by the
			// computed slice offset.
			float num = PieLayout.computeSliceOffset(bounds.getWidth(), bounds.getHeight());
			return RectF.shifted(bounds, 0.0F, -num);
		}
		return bounds;
	}

	/**
	 * The four maxima start at zero, so negative child values never lower them.
	 */
	private void accumulatePadding(ChartPlane child)
	{
		padTop = Math.max(padTop, child.getWidth());
		padLeft = Math.max(padLeft, child.getHeight());
		padBottom = Math.max(padBottom, child.getScaleX());
		padRight = Math.max(padRight, child.getScaleY());
	}

	/**
	 * Runs only in zero layout mode; each non-3D type-D group gets a Cartesian plane, and planes
	 * built after a bounds change see the new bounds.
	 */
	private void splitBlocks() throws Exception
	{
		if (!paragraph.hasZeroLayoutMode())
		{
			return;
		}
		ChartGroupBase j;
		CartesianPlaneLayout planeLayout;
		for (Iterator localIterator = paragraph.getChartGroups().iterator(); localIterator.hasNext(); )
		{
			j = (ChartGroupBase) localIterator.next();
			if (!j.is3DType() && isTypeD(j.getChartType()))
			{
				planeLayout = new CartesianPlaneLayout(section, j, context, bounds, paragraph.hasZeroLayoutMode());
				planeLayout.reset();
				RectF k = planeLayout.computeLayoutBounds();
				// a non-empty result replaces the bounds and discards the layouts built so far
				if (!k.isEmpty())
				{
					childMap.clear();
					bounds = k;
					continue;
				}
				long num = keyOf(j);
				childMap.put(num, planeLayout);
			}
		}	
	}

	/**
	 * Lookup order is cache, then type A, B, C, then 3D, so a 3D group of type A, B or C still
	 * gets the plane of its type; every group without markers shares key 0 and therefore one
	 * plane.
	 */
	private ChartPlane getOrCreateChild(ChartGroupBase j) throws Exception
	{
		long num = keyOf(j);
		ChartPlane child;
		if ((child = NodeUtils.lookup(childMap, num)) != null)
		{
			return child;
		}
		if (isTypeA(j.getChartType()))
		{
			child = new PerspectivePlane(section, context, bounds, parentBounds.getLocation(), paragraph.hasZeroLayoutMode());
		}
		else if (isTypeB(j.getChartType()))
		{
			child = new PolarPlane((ChartAxisPair)j, context, bounds, paragraph.hasZeroLayoutMode());
		}
		else if (isTypeC(j.getChartType()))
		{
			child = new PieLayout(section, j, context, bounds, paragraph.hasZeroLayoutMode());
		}
		else if (j.is3DType())
		{
			child = new Perspective3DChartRenderer(section, j, context, bounds, paragraph.hasZeroLayoutMode());
		}
		else
		{
			child = new CartesianPlaneLayout(section, j, context, bounds, paragraph.hasZeroLayoutMode());
		}

		child.reset();
		childMap.put(num, child);
		return child;
	}

	/** Key built from the ids of the group's two axes; 0 for groups without them. */
	private static long keyOf(ChartGroupBase j)
	{
		if (!j.hasMarkers())
		{
			return 0L;
		}
		ChartAxisPair axisPair = (ChartAxisPair)j;
		// For primary label index 2 and value index 3 the key is 2 * 2^32 + 3 = 8589934595.
		return ((long)(axisPair.getPrimaryAxis().getLabelIndex()) << 32) + axisPair.getValueAxis().getLabelIndex();
	}

	/**
	 * Groups are laid out only when at least one is visible, but then every group is passed,
	 * visible or not; the slots are gathered in either case.
	 */
	private void layoutAll() throws Exception
	{
		if (paragraph.getVisibleChartGroups().size() > 0)
		{
			for(ChartGroupBase j:paragraph.getChartGroups())
			{
				layoutOne(j);
			}
		}
		finishPages();
	}

	/**
	 * Slots are visited in index order, and empty or null slots are skipped.
	 */
	private void finishPages()
	{
		DrawCanvas p = new DrawCanvas();
		context.append(p);
		for (int i = 0; i < context.getSlots().length; i++)
		{
			DrawCanvas p2;
			if (((p2 = context.getSlots()[i]) != null) && (p2.getCount() > 0))
			{
				if (isSpecialType(i) && !context.getRanges().isEmpty())
				{
					p2.addGeometry(Path.createFromRectangle(context.getRanges()));
				}
				context.current().append(p2);
			}
		}
		context.pop();
		
	}

	/**
	 * Only the first plane to render sets the context's ranges, because later planes find them
	 * non-empty; finishPages then uses those ranges for the special slots.
	 */
	private void layoutOne(ChartGroupBase j) throws Exception
	{
		ChartPlane child;
		(child = getOrCreateChild(j)).applyLayout();
		child.render();
		if (context.getRanges().isEmpty())
		{
			context.setRanges(child.getSurface());
		}
		if (!j.isEmpty())
		{
			j.updateLayout(child, context);
			j.finishLayout();
		}
		child.layout();
	}

	/** Slots whose canvas receives the geometry built from the context's ranges. */
	private static boolean isSpecialType(int i)
	{
		switch (i)
		{
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 14:
			case 17:
			case 18:
			case 19:
			case 24:
				return true;
			default:
				return false;
		}
	}

	/**
	 * With a text format the frame covers the whole bounds from the origin; otherwise it starts at
	 * (padTop, padBottom), and for bounds 200 wide with padTop 10 and padLeft 5 its width is 185,
	 * never below zero.
	 */
	private RectF createFrame()
	{
		if (section.getTextFormat() != null)
		{
			return new RectF(0.0F, 0.0F, bounds.getWidth(), bounds.getHeight());
		}
		return new RectF(padTop, padBottom, availableWidth(), availableHeight());
	}
	/**
	 * Converts the frame from canvas-local coordinates to the parent's by the same offset that
	 * layout() applies to the canvas.
	 */
	final RectF getFrameBounds()
	{
		Transform transform = new Transform();
		transform.translate(bounds.getLeft(), bounds.getTop());
		return transform.transformRect(createFrame());
	}
	
	private static boolean isTypeA(int i)
	{
		return i == 7 || i == 8 || i == 9 || i == 12;
	}
	private static boolean isTypeB(int i)
	{
		return i == 5;
	}
	private static boolean isTypeC(int i)
	{
		return i == 13 || i == 14;
	}
	private static boolean isTypeD(int i)
	{
		return !isTypeA(i) && !isTypeB(i) && !isTypeC(i);
	}
	final RectF getBounds()
	{
		return bounds;
	}
	private float availableWidth()
	{
		return Math.max(bounds.getWidth() - (padTop + padLeft), 0.0F);
	}
	private float availableHeight()
	{
		return Math.max(bounds.getHeight() - (padBottom + padRight), 0.0F);
	}
	private DmlChart section;
	private ChartPlot paragraph;
	private ChartBuildContext context;
	private RectF bounds;
	private RectF parentBounds;
	private float padTop;
	private float padLeft;
	private float padBottom;
	private float padRight;
	/**
	 * Keyed by keyOf; entries from splitBlocks also receive padding in applyPadding.
	 */
	private HashMap<Long,ChartPlane> childMap = new HashMap();



}
