/*
 * Leaf math object whose type is fixed at construction from a set list. It takes inline nodes as
 * children, accepts no runs and is not compound. It also keeps a shift from -2 to 2 in a field.
 */
package com.drarorel.tika.asp.words;

final class MathLeafProperties extends AbstractMathProperties
{
	MathLeafProperties(int type)
	{
		// Any type not listed throws, so a new run kind must be added here.
		switch (type)
		{
		default:
			throw new IllegalStateException("Please report exception");
		case 7:
		case 8:
		case 11:
		case 12:
		case 14:
		case 16:
		case 24:
		case 25:
			break;
		}
		// Reached only for the listed types, so getMathObjectType always returns one of them.
		this.type = type;
	}

	private int type;
	/**
	 * Starts at 0. Because setShift ignores 0, it can never put the shift back to 0.
	 */
	private int shift = 0;
	

	@Override
	final boolean matches(Node child)
	{
		return isInlineNode(child);
	}
	
	final int getShift()
	{
		return shift;
	}

	final void setShift(int shift)
	{
		// Shift is clamped to -2..2, so 5 becomes 2. Zero is ignored, leaving any earlier shift in
		// place.
		if (shift < -2)
			shift = -2;
		else
			if (shift > 2)
				shift = 2;
		if (shift != 0)
			this.shift = shift;
	}
	
	@Override final boolean isRunAcceptor() { return false; }
	@Override final boolean isCompound() { return false; }
	@Override final int getMathObjectType() { return type; }
}
