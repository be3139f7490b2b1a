package com.drarorel.tika.asp.words;

abstract class AbstractCellLayout extends SpanEntity
{
	/**
	 * kind is the node kind of the span: 9244 the note separator, 9245 the continuation separator.
	 */
	AbstractCellLayout(int kind)
	{
		index = kind;
	}

	@Override
	final int getNodeKind()
	{
		return index;
	}

	@Override
	final int getLength()
	{
		// A cell always spans exactly one column.
		return 1;
	}

	/**
	 * The height of the line that holds the separator, capped at 13050.
	 */
	@Override
	final int getBoundHeight() throws Exception
	{
		int total = getContainer().getBoundHeight();
		// The height is capped at 13050.
		return Math.min(total, 13050);
	}

	@Override
	final int getHeight() throws Exception
	{
		return getBoundHeight();
	}

	@Override
	final int getTop() throws Exception
	{
		// Subtracts 82 percent of the capped height from the line's baseline, never going below zero.
		int count = getBoundHeight();
		// Integer division truncates, e.g. a height of 13050 gives 10701.
		int result = count * 82 / 100;
		int spare = result;
		// The container must be a line (LineNode), or the cast throws.
		return Math.max(0, ((LineNode) getContainer()).getBaseline() - spare);
	}

	private int index;
}
