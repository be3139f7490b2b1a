/*
 * Border box math object, type 5. Its boolean hide flags and its AlignmentAttr override are each
 * stored as properties and flagged only when set.
 */
package com.drarorel.tika.asp.words;

class MathBorderBoxProperties extends AbstractMathProperties
{
	@Override final int getMathObjectType() { return 5;}

	final void setHideStart(boolean hasTop)
	{
		setOrRemove(15140, hasTop, hasTop);
	}

	final void setOverride(AlignmentAttr font)
	{
		// A null override is passed unflagged, while any AlignmentAttr is flagged.
		setOrRemove(15150, font, font != null);
	}

	final void setHideBottom(boolean hasBottom)
	{
		setOrRemove(15170, hasBottom, hasBottom);
	}

	final void setHidePlaceholder(boolean hasLeft)
	{
		setOrRemove(15160, hasLeft, hasLeft);
	}

	final void setHideEnd(boolean hasRight)
	{
		// Only true is flagged, as in the other hide setters.
		setOrRemove(15130, hasRight, hasRight);
		// Clearing 15130 also clears 15140, so setHideStart must come after setHideEnd to keep
		// its flag.
		if (!hasRight)
			setOrRemove(15140, false, false);
	}	
	
}
