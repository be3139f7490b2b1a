/*
 * Position math object, type 3, with one integer property under 15030.
 */
package com.drarorel.tika.asp.words;

final class MathPositionProperties extends AbstractMathProperties
{
	@Override final int getMathObjectType() { return 3; }

	final int getPosition()
	{
		return (int) getValueOrDefault(15030);
	}

	final void setPosition(int position)
	{
		// Position 1 is the registered default and is not flagged.
		setOrRemove(15030, position, position != 1);
	}
}
