/*
 * Regions form an immutable expression tree: union and unionRect wrap their operands in new nodes
 * rather than computing any geometry. Consumers walk the tree by calling accept with an
 * ActionHandler.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A region of the plane (a clip or a picture outline), built from an empty or everything region, a
 * rectangle, a path, and set operations between two regions. GeometryConverter turns one into a
 * Path by visiting it with an ActionHandler.
 */
public abstract class Shape3
{
	/**
	 * Calls the method of the handler that fits this kind of region.
	 */
	public abstract void accept(ActionHandler handler) throws Exception;

	/**
	 * The union of this region and the other. Each call wraps both operands in a new node, with the
	 * operation codes GeometryConverter reads: 1 union, 2 difference, 3 exclude, 4 intersect, 5 xor.
	 */
	public final Shape3 union(Shape3 other)
	{
		// Operands are kept as they are, so chaining builds a left-deep tree: a.union(b).union(c)
		// nests (a, b) inside the outer node.
		return new CombinedShape(this, other, 1);
	}

	/**
	 * The union of this region and a rectangle.
	 */
	public final Shape3 unionRect(RectF rect)
	{
		// The rectangle is first wrapped as a region node so it can take part like any other
		// operand.
		return union(new RectangleShape(rect));
	}

	/**
	 * True when the region is known to contain nothing; only the empty region says so.
	 */
	public boolean isEmpty()
	{
		// The default false means "not known to be empty", not "has content".
		return false;
	}
}
