/*
 * Holds the parts of a chart as plain fields and acts as the title container for the title layout.
 * The plot area is created together with the chart and linked back to it, and copy rebuilds that
 * link for the clone. Document access and warnings go through the chart space context, so both do
 * nothing until setContext is called.
 */
package com.drarorel.tika.asp.words;

/**
 * The chart of a chart space (c:chart): its plot area with the chart groups and axes, the title and
 * legend, the 3D view with its floor and walls, and how blank cells are shown. The chart space
 * shape that holds it is its context.
 */
final class DmlChart implements TitleContainer, Cloneable
{
	DmlChart()
	{
		// The plot area gets this chart as its owner at construction, and container has no setter,
		// so it is never null.
		container = new ChartPlot(this);
	}

	/**
	 * A copy with its own plot area, title, legend, 3D view and walls. The context is not copied:
	 * the chart space that takes the copy sets itself with setContext.
	 */
	final DmlChart copy()
	{
		DmlChart clone;
		try
		{
			// super.clone copies every field, including titleDeleted, displayBlanksAs and
			// showDataLabelsOverMax. The lines below replace the references that must not be
			// shared.
			clone = (DmlChart) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
		// Cleared so that the copy reports no document and drops warnings until a chart space
		// takes it.
		clone.context = null;
		clone.container = container.cloneChartPlot();
		// The cloned plot area must point at the clone, not at this chart.
		clone.container.setChart(clone);
		// Parts that are null stay null in the copy, because the shallow clone already copied the
		// null.
		if (title != null)
			clone.title = title.deepClone();
		if (legend != null)
			clone.legend = legend.deepCopy();
		if (textFormat != null)
			clone.textFormat = textFormat.copy();
		if (floor != null)
			clone.floor = floor.deepCopy();
		if (sideWall != null)
			clone.sideWall = sideWall.deepCopy();
		if (backWall != null)
			clone.backWall = backWall.deepCopy();
		return clone;
	}

	/**
	 * The chart space shape that holds this chart.
	 */
	final DmlChartSpace getChartArea()
	{
		return context;
	}

	final void setContext(DmlChartSpace value)
	{
		context = value;
	}

	/**
	 * The document of the chart space shape; null while the chart is not placed in one.
	 */
	final DocumentBase getDocument()
	{
		// Computed on every call and never cached, so changing the context changes the result.
		return context == null ? null : context.getShape().getDocument();
	}

	/**
	 * Reports a DrawingML warning to the document's warning callback. Dropped while the chart has
	 * no document.
	 */
	final void addWarning(int type, String description)
	{
		DocumentBase document = getDocument();
		if (document != null)
			document.addWarning(type, WarningSource.DRAWING_ML, description);
	}

	/**
	 * The plot area: chart groups, axes and data table.
	 */
	final ChartPlot getContainer()
	{
		return container;
	}

	@Override
	public ChartTitle getTitle()
	{
		return title;
	}

	@Override
	public void setTitle(ChartTitle value)
	{
		title = value;
	}

	/**
	 * The chart title is laid out only when the chart has one.
	 */
	@Override
	public boolean isVisible()
	{
		return title != null;
	}

	/**
	 * The title's own text; a title without content gets the "Chart Title" text. Null when the
	 * chart has no title.
	 */
	@Override
	public ChartText generateAutoTitle(ChartBuildContext context)
	{
		if (title == null)
			return null;
		// A title with null content gets AxisFormats.toTitle of the default text on each call.
		return title.getContent() == null ? AxisFormats.toTitle("Chart Title") : title.getContent();
	}

	/**
	 * The chart title is placed above the plot (position 1, the top side).
	 */
	@Override
	public int getTitlePosition()
	{
		return 1;
	}

	/**
	 * c:autoTitleDeleted: set when the chart shows no automatic title.
	 */
	public boolean getTitleDeleted()
	{
		return titleDeleted;
	}

	public void setTitleDeleted(boolean value)
	{
		titleDeleted = value;
	}

	final ChartLegend getLegend()
	{
		return legend;
	}

	/**
	 * Null removes the legend.
	 */
	final void setLegend(ChartLegend value)
	{
		legend = value;
	}

	/**
	 * The 3D view (c:view3D); null for a chart without one.
	 */
	final Perspective3D getTextFormat()
	{
		return textFormat;
	}

	final void setTextFormat(Perspective3D value)
	{
		textFormat = value;
	}

	final ElementProperties getFloor()
	{
		return floor;
	}

	final void setFloor(ElementProperties value)
	{
		floor = value;
	}

	final ElementProperties getSideWall()
	{
		return sideWall;
	}

	final void setSideWall(ElementProperties value)
	{
		sideWall = value;
	}

	final ElementProperties getBackWall()
	{
		return backWall;
	}

	final void setBackWall(ElementProperties value)
	{
		backWall = value;
	}

	/**
	 * c:dispBlanksAs: 0 leaves gaps, 1 spans blanks by joining the present points, 2 shows them as
	 * zero.
	 */
	final int getDisplayBlanksAs()
	{
		return displayBlanksAs;
	}

	final void setDisplayBlanksAs(int value)
	{
		displayBlanksAs = value;
	}

	/**
	 * c:showDLblsOverMax: data labels are shown even for points beyond the axis maximum, outside
	 * the plot area.
	 */
	final boolean getShowDataLabelsOverMax()
	{
		return showDataLabelsOverMax;
	}

	final void setShowDataLabelsOverMax(boolean value)
	{
		showDataLabelsOverMax = value;
	}

	/**
	 * Null until setContext is called; copy clears it.
	 */
	private DmlChartSpace context;
	private ChartPlot container;
	private ChartTitle title;
	/**
	 * Defaults to false and is copied with the chart.
	 */
	private boolean titleDeleted;
	private ChartLegend legend;
	private Perspective3D textFormat;
	private ElementProperties floor;
	private ElementProperties sideWall;
	private ElementProperties backWall;
	/**
	 * Starts at 0, the gaps setting, until it is set.
	 */
	private int displayBlanksAs;
	private boolean showDataLabelsOverMax;
}
