package tika.words;

class MathFunction extends MathObjectBase
{
	@Override final int getMathObjectType() { return 5;}

	final void setHasTop(boolean hasTop)
	{
		setProperty(15140, hasTop, hasTop);
	}

	final void setFont(AlignmentAttr font)
	{
		setProperty(15150, font, font != null);
	}

	final void setHasBottom(boolean hasBottom)
	{
		setProperty(15170, hasBottom, hasBottom);
	}

	final void setHasLeft(boolean hasLeft)
	{
		setProperty(15160, hasLeft, hasLeft);
	}

	final void setHasRight(boolean hasRight)
	{
		setProperty(15130, hasRight, hasRight);
		// Clearing the right part also clears 15140, so setHasTop must come after setHasRight to
		// keep a top.
		if (!hasRight)
			setProperty(15140, false, false);
	}	
	
}
