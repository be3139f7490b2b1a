/*
 * Flag math object, type 20, which is the one child type that MathContainerProperties accepts.
 */
package com.drarorel.tika.asp.words;

final class MathFlaggedProperties extends AbstractMathProperties
{

	/**
	 * Not compound, so isInlineNode rejects it. The flag is kept in a field, outside the property
	 * collection.
	 */
	@Override final int getMathObjectType() { return 20; }
	@Override final boolean isCompound() { return false; }

	final boolean isEnabled()
	{
		return flagged;
	}

	final void setEnabled(boolean isFlagged)
	{
		flagged = isFlagged;
	}
	
	/**
	 * false until setEnabled is called.
	 */
	private boolean flagged;
}
