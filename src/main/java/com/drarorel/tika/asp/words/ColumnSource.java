/*
 * Tracks one floating object through page layout: the subclass lays its content out, and each
 * placement it takes is kept as a polygon, the last one current. recalc drives the work: it
 * measures again while the dirty flag is set, then places the floater first through computeBounds
 * and afterwards through adjustBounds, and reset clears the placements so the cycle starts over.
 * The owning ColumnSourceList, reached through the page or cell above the start node, looks the
 * floater up by its host node. The wrap area, validity and detachability all read the current
 * shape together with the overflow and inflated flags.
 */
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
	final ColumnSourceList getSources()
	{
		ContainerNode container = getContainer();
		// This is the same dispatch on part type 16 as forSpan, but it reads the border list
		// directly instead of through getOrCreateBorders.
		if (container.getPartType() == 16)
			return ((ResizableEntity)container).getBorders();
		return ((ParagraphEntity)container).getBorders();
	}

	/** A floater whose start node was taken out of the layout tree. */
	final boolean isDeleted()
	{
		// A start without a container is how removal from the tree shows here, and
		// ColumnSourceList drops such entries on each lookup.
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
		// dirty starts true, so a new floater counts as unmeasured until initialize or recalc runs
		// measure.
		return !dirty;
	}

	final void measure() throws Exception
	{
		performLayout();
		// The flag is cleared only after performLayout returns, so a layout that throws leaves the
		// floater dirty and the next recalc lays it out again.
		clearDirty();
	}

	/**
	 * Lays the content out again when it changed, and places it: the first time from
	 * computeBounds, later through adjustBounds.
	 */
	final void recalc() throws Exception
	{
		// Because measure clears the flag, a second recalc without markDirty skips the layout and
		// only brings the existing shape in line through adjustBounds.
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
		// With the shape list empty, hasShape turns false, so isValid and isDetachable are false
		// and the next recalc places the floater through computeBounds.
		shapes.clear();
		overflow = false;
		inflated = false;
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
		// addShape appends, and earlier placements stay in the list, so isPositionedFirst can
		// count them.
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
		// The line rectangle takes its vertical extent from the wrap area itself, so only x and
		// width come from the caller.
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
		// A floater that overflows is detachable but not valid: text stops wrapping around it
		// while it has to move on.
		return hasShape() && !overflow;
	}

	/** Placed, and the wrap area lies past the bottom of the page body or grew across a container break: the floater has to move on. */
	final boolean isDetachable()
	{
		return hasShape() && (overflow || inflated);
	}

	/** A floater text wraps around changes the layout of the text when it moves. */
	final boolean affectsLayout()
	{
		return !isHidden();
	}

	/**
	 * Text does not wrap around the floater: it is inline (wrap type 0) or lies in front of or
	 * behind the text (wrap type 3), so it cuts nothing out of the text lines.
	 */
	final boolean isHidden()
	{
		return !format.isWrapping();
	}

	/** Marks that the floater was refreshed with its wrap area padded, as when its cell breaks. */
	final void setInflated(boolean value)
	{
		inflated = value;
	}

	/** Still at the place its format gives: it has not been moved out of the way of another floater. */
	final boolean isPositionedFirst()
	{
		return shapes.size() == 1;
	}

	/**
	 * Positioned by an offset from what it is relative to, not aligned (top, centre, bottom ...) in
	 * it.
	 */
	final boolean isAnchored()
	{
		return !format.isVerticallyAligned();
	}

	/**
	 * Drawing objects (25604) are matched against the text band of a line only (the line box less
	 * its paragraph spacing); frames and tables against the whole line box.
	 */
	final boolean isRightSide()
	{
		return getShapeType() == 25604;
	}

	/** 3 for a floater of the page, 4 for one in a table cell: the item lists of each owner kind. */
	final int getKind()
	{
		return isNested() ? 4 : 3;
	}

	/** The flow container (column, cell, note area, header/footer story, text box) the start sits in. */
	final SpanNavigator getNavigator()
	{
		// The mask ORs together the part types of every flow container, so the nearest ancestor of
		// any of them is taken.
		return (SpanNavigator)start.findAncestor(2 | 16 | 256 | 512 | 1024 | 2048);
	}

	/**
	 * The flags the nodes laid out in the floater take: those of the host when it is a layout
	 * container, else Integer.MIN_VALUE (unset: the nodes take their container's).
	 */
	final int getFlags()
	{
		return host instanceof ContainerNode ? ((ContainerNode)host).getFlags() : Integer.MIN_VALUE;
	}

	/**
	 * The bounds of the current shape; with wrapArea, of the area text wraps around (the shape
	 * widened by the wrap distances).
	 */
	final Rect getBounds(boolean wrapArea)
	{
		return wrapArea ? getPolygon().getBounds() : getShape().getBounds();
	}

	/** The laid out content inside the current shape: from its left and top, as tall as the content. */
	final Rect getContentBounds() throws Exception
	{
		Polygon shape = getShape();
		// The height comes from the content, not from the shape: start top 200 and end bottom 1400
		// give 1200, whatever height the shape has.
		return new Rect(shape.getLeft(), shape.getTop(), shape.getWidth(), end.getBottom() - start.getTop());
	}

	/** The vertical extent of the current shape. */
	final IntRange getRange()
	{
		Polygon shape = getShape();
		return new IntRange(shape.getTop(), shape.getBottom());
	}

	/** Top left corner of the current shape, packed as x in the low and y in the high 32 bits. */
	final long getOffset()
	{
		return getShape().getOrigin();
	}

	/**
	 * The shape of a nested floater is kept in the coordinates of its cell; that of a page
	 * floater in page coordinates.
	 */
	final boolean isRelative()
	{
		return isNested();
	}

	/**
	 * Space above the content inside the floater (from the top of the column it is laid out in),
	 * or Integer.MIN_VALUE before the floater was placed.
	 */
	final int getLeadingWidth() throws Exception
	{
		if (!hasShape())
			return Integer.MIN_VALUE;
		// Example: a start top of 560 in a column whose top is 500 gives 60.
		return start.getTop() - start.getContainer().getTop();
	}

	/** The vertical range of the page body the floater is placed on. */
	final IntRange getLeadingRange() throws Exception
	{
		return IntRange.fromCurrentRange(start.asSection());
	}

	/** The vertical range from the top of the anchor down to the bottom of the page body. */
	final IntRange getTrailingRange() throws Exception
	{
		// The range is measured from the anchor's top, not from the page body's top, so a floater
		// anchored low on the page gets a short range.
		return new IntRange(start.getTop(), start.asSection().getEndOffset(false));
	}

	/** The horizontal range a placement is checked against: the width of the container. */
	final IntRange getDefaultBounds() throws Exception
	{
		return new IntRange(0, getContainer().getWidth());
	}

	/** The floater a shape stands for (the shape is its key), or null when it is not placed as one. */
	static ColumnSource forSpan(SpanEntity shape)
	{
		// This uses the same container search as getContainer, and a shape under no page or cell
		// gives null.
		DocumentPart container = shape.findAncestor(1 | 16);
		if (container == null)
			return null;
		// Both border getters are passed false, and a null list means there is no floater.
		// findByKey also drops deleted entries while it looks.
		ColumnSourceList sources = container.getPartType() == 16
			? ((ResizableEntity)container).getOrCreateBorders(false)
			: ((ParagraphEntity)container).getOrCreateBorders(false);
		return sources == null ? null : sources.findByKey(shape);
	}

	private final ElementBase host;
	private final FloatingShapeProperties format;
	private final DocumentPart start;
	private final DocumentPart end;
	/**
	 * Holds every placement in order, the current one last; reset empties it and offsetBy moves
	 * all of them.
	 */
	private final ArrayList<Polygon> shapes = new ArrayList<Polygon>();
	private boolean dirty = true;
	private boolean overflow;
	private boolean inflated;
}
