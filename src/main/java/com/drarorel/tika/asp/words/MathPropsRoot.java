/*
 * Stores a single property, the justification under 15010, and refuses runs as direct children.
 */
package com.drarorel.tika.asp.words;

/**
 * Root of a display math paragraph, type 1. OfficeMath reports display type for this object only,
 * and reads its justification from here. Its children are the office math objects of the
 * paragraph, so it takes any inline node rather than runs only.
 */
final class MathPropsRoot extends AbstractMathProperties
{
	@Override final int getMathObjectType() { return 1; }
	@Override final boolean isRunAcceptor() { return false; }

	/**
	 * One of the math justification values; 1 (center as group) is the registered default and is
	 * not flagged.
	 */
	final int getJustification()
	{
		return (int) getValueOrDefault(15010);
	}

	final void setJustification(int justification)
	{
		// Setting 1 leaves it unflagged, and getJustification still returns 1 through the
		// registered default.
		setOrRemove(15010, justification, justification != 1);
	}
}
