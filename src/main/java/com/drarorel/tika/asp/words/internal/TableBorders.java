/*
 * Holds a table's border set together with flags for outer, inner and inner vertical borders.
 */
package com.drarorel.tika.asp.words.internal;

@SuppressWarnings("unused")
public final class TableBorders
{
	public TableBorders(BorderSet bs, boolean hasOuterBorder,
		boolean hasInnerBorder, boolean hasInnerVerticalBorder)
	{
		this.outerBorder = hasOuterBorder;
		this.innerBorder = hasInnerBorder;
		this.verticalBorder = hasInnerVerticalBorder;
		this.borders = bs;
		// hasLines is computed once from the left and right border types only, so later changes to
		// the border set are not reflected and top and bottom borders are not consulted.
		this.hasLines = (this.borders.getLeftBorder().getType() != 0) || (this.borders.getRightBorder().getType() != 0);
	}

	final BorderSet getBorders() 
	{
		return this.borders;
	}

	final boolean isOuterBorder()
	{
		return this.outerBorder;
	}

	final boolean isInnerBorder()
	{
		return this.innerBorder;
	}

	final boolean isVerticalBorder()
	{
		return this.verticalBorder;
	}

	final boolean hasAnyLines()
	{
		return this.hasLines;
	}

	private BorderSet borders;
	private boolean hasLines;
	private boolean outerBorder;
	private boolean innerBorder;
	private boolean verticalBorder;
}
