/*
 * Alignment math object, type 9, whose settings are stored as properties and flagged only when
 * they differ from their defaults.
 */
package com.drarorel.tika.asp.words;

final class MathAlignmentProperties extends AbstractMathProperties
{
	@Override final int getMathObjectType() { return 9;}

	/**
	 * Alignment, column gap and row gap use the same property ids and defaults (2, 0, 0) as
	 * MathContainerProperties.
	 */
	final void setDirection(int alignment)
	{
		setOrRemove(15230, alignment, alignment != 2);		
	}

	final void setCenterHorizontal(boolean fenced)
	{
		// The value is its own flag, so only true is flagged, and the same holds for
		// setCenterVertical.
		setOrRemove(15240, fenced, fenced);
	}

	final void setCenterVertical(boolean stacked)
	{
		setOrRemove(15250, stacked, stacked);
	}
	
	final int getSpacingAfter()
	{
		// Reads 15270, the property that setSpacingAfter writes from its column gap argument.
		return (int) getValueOrDefault(15270);
	}

	final void setSpacingAfter(int columnGap)
	{
		setOrRemove(15270, columnGap, columnGap != 0);
	}

	final int getSpacingBefore()
	{
		return (int) getValueOrDefault(15260);
	}

	final void setSpacingBefore(int rowGap)
	{
		setOrRemove(15260, rowGap, rowGap != 0);
	}

}
