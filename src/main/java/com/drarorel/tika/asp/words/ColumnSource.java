package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Rect;

import java.util.ArrayList;

/**
 * Layout record of one floating object (a frame 21537, a floating table 21595, a shape 25604): the
 * run of layout nodes it covers (start to end), the floater format that places it, and the shapes
 * it took while it was placed. Subclasses lay the content out (performLayout) and compute where it
 * goes (computeBounds); the area text wraps around follows from the last shape and the format.
 */
abstract class ColumnSource
{
	/**
	 * @param host the node the floater comes from (column of a table, line box of a frame, the
	 *             shape); it is also the key the item lists find the floater by.
	 */
	ColumnSource(ElementBase host, FloatingShapeProperties format, DocumentPart start, DocumentPart end)
	{
		this.host = host;
		this.format = format;
		this.start = start;
		this.end = end;
	}

	/** Lays the content out at its size. */
	abstract void performLayout() throws Exception;

	/** The kind of floater: 21537 frame, 21595 table, 25604 shape. */
	abstract int getShapeType();

	abstract int getDefaultMargin();

	/** Vertical position the content ends at when it flows in the text. */
	protected abstract int computeEndPosition() throws Exception;

	/** Brings the current shape in line with a new placement. */
	abstract void adjustBounds() throws Exception;

	/** Where the floater goes, in the coordinates of its container. */
	protected abstract Polygon computeBounds() throws Exception;

	/** The area text wraps around, from the geometry of the floater. */
	protected abstract Polygon computeLayoutShape(Polygon geometry);

	protected abstract boolean isFloating();

	/** The first layout needs the fields of the subclass, so it runs once the subclass is built. */
	final void initialize() throws Exception
	{
		measure();
	}

	final ElementBase getHostNode()
	{
		return host;
	}

	/** The item lists find a floater by its host node, compared by reference. */
	final Object getKey()
	{
		return host;
	}

	final FloatingShapeProperties getFormat()
	{
		return format;
	}

	final DocumentPart getStart()
	{
		return start;
	}

	final DocumentPart getEnd()
	{
		return end;
	}

	/**
	 * The page (part type 1) or table cell (part type 16) whose item list holds the floater: the
	 * nearest of them above the start node.
	 */
	final ContainerNode getContainer()
	{
		return (ContainerNode)start.findAncestor(1 | 16);
	}

	/** A floater inside a table cell, placed against the cell rather than the page. */
	final boolean isNested()
	{
		return getContainer().getPartType() == 16;
	}

	/** The floaters of the same container, this one among them. */
	final ItemList4 getSources()
	{
		ContainerNode container = getContainer();
		if (container.getPartType() == 16)
			return ((ResizableEntity)container).getBorders();
		return ((ParagraphEntity)container).getBorders();
	}

	/** A floater whose start node was taken out of the layout tree. */
	final boolean isDeleted()
	{
		return start.getContainer() == null;
	}

	final void markDirty()
	{
		dirty = true;
	}

	final void clearDirty()
	{
		dirty = false;
	}

	final boolean isMeasured()
	{
		return !dirty;
	}

	final void measure() throws Exception
	{
		performLayout();
		clearDirty();
	}

	/**
	 * Lays the content out again when it changed, and places it: the first time from
	 * computeBounds, later through adjustBounds.
	 */
	final void recalc() throws Exception
	{
		if (dirty)
			measure();
		if (!hasShape())
			addShape(computeBounds());
		else
			adjustBounds();
	}

	/** Forgets the placement, so the next recalc lays the floater out and places it anew. */
	final void reset()
	{
		shapes.clear();
		overflow = false;
		dirty = true;
	}

	final boolean hasShape()
	{
		return !shapes.isEmpty();
	}

	/** The last shape the floater took, or null before it was placed. */
	final Polygon getShape()
	{
		return shapes.isEmpty() ? null : shapes.get(shapes.size() - 1);
	}

	final void addShape(Polygon shape)
	{
		shapes.add(shape);
	}

	/** Moves every shape down by delta (up when negative), as when the row holding it moves. */
	final void offsetBy(int delta)
	{
		for (int i = 0; i < shapes.size(); i++)
			shapes.set(i, shapes.get(i).translate(0, delta));
	}

	/** The area text wraps around, from the current shape. */
	final Polygon getPolygon()
	{
		return computeLayoutShape(getShape());
	}

	/**
	 * The wrap area as a text line from x over width sees it: wrap type 1 (top and bottom) spans
	 * the whole line, and the wrap side (1 text on the left only, 2 on the right only, 3 on the
	 * larger side) closes the other side up to the line's edge.
	 */
	final Polygon computePolygon(int x, int width)
	{
		Polygon polygon = getPolygon();
		Rect line = new Rect(x, polygon.getTop(), width, polygon.getHeight());
		return polygon.clipTo(format.getWrapType(), format.getWrapSide(), line);
	}

	/** Set when the placed floater runs past the bottom of the page body. */
	final void setOverflow(boolean value)
	{
		overflow = value;
	}

	/** Placed, and within the page body: only such a floater makes the text wrap. */
	final boolean isValid()
	{
		return hasShape() && !overflow;
	}

	private final ElementBase host;
	private final FloatingShapeProperties format;
	private final DocumentPart start;
	private final DocumentPart end;
	private final ArrayList<Polygon> shapes = new ArrayList<Polygon>();
	private boolean dirty = true;
	private boolean overflow;
}
