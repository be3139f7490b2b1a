/*
 * Holds an immutable pair of regions and an operation code, and hands itself to
 * ActionHandler.onCombine when it is visited.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A region made of two regions and the set operation between them: 1 union, 2 difference,
 * 3 exclude, 4 intersect, 5 xor (the codes GeometryConverter reads).
 */
public final class CombinedShape extends Shape3
{
	public CombinedShape(Shape3 left, Shape3 right, int operation)
	{
		this.left = left;
		this.right = right;
		this.operation = operation;
	}

	@Override
	public final void accept(ActionHandler handler) throws Exception
	{
		// Double dispatch: the handler gets this node and reads left, right and operation itself,
		// because accept does not visit the two child regions.
		handler.onCombine(this);
	}

	public final Shape3 getLeft()
	{
		return this.left;
	}

	public final Shape3 getRight()
	{
		return this.right;
	}

	public final int getOperation()
	{
		return this.operation;
	}

	private final Shape3 left;
	private final Shape3 right;
	private final int operation;
}
