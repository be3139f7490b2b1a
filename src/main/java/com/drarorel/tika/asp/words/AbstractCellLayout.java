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

	@Override
	final int getCappedCount() throws Exception
	{
		getContent().getItemCount();
		int total = getContent().getItemCount();
		// The item count is capped at 13050.
		return Math.min(total, 13050);
	}

	@Override
	final int getCount() throws Exception
	{
		return getCappedCount();
	}

	@Override
	final int getRemaining() throws Exception
	{
		// Subtracts 82 percent of the capped count from the node's size, never going below zero.
		int count = getCappedCount();
		// Integer division truncates, e.g. a count of 13050 gives 10701.
		int result = count * 82 / 100;
		int spare = result;
		// The content must be a CellNode2, or the cast throws.
		return Math.max(0, ((CellNode2) getContent()).getBounds() - spare);
	}

	private int index;
}
