/*
 * Stores the n-ary character (default U+222B), a stretched flag, an index (default -1) and locked
 * and fixed flags as properties, each flagged only when it differs from its default.
 */
package com.drarorel.tika.asp.words;

/**
 * Integral object, type 21. Besides what the base accepts, it also takes office math whose object
 * is of type 24 or 25.
 */
final class MathNaryProperties extends AbstractMathProperties
{
	@Override
	final boolean matches(Node child)
	{
		if (super.matches(child))
			return true;
		if (child.getNodeType() == NodeType.OFFICE_MATH)
		{
			switch (((OfficeMath) child).getMathObject().getMathObjectType())
			{
			case 24:
			case 25:
				break;
			default:
				return false;
			}
			// Reached only for types 24 and 25, because every other type has already returned
			// false in the switch.
			return true;
		}
		return false;
	}

	@Override final int getMathObjectType() { return 21; }
	
	final char getCharacter()
	{
		return (char) getValueOrDefault(15045);
	}
	
	final void setCharacter(char character)
	{
		setOrRemove(15045, character, character != '\u222b');
	}

	final boolean isStretched()
	{
		return (boolean) getValueOrDefault(15210);
	}

	final void setStretched(boolean hidden)
	{
		// Uses the same id, 15210, as the delimiter's hidden flag. Here the value is its own flag,
		// so only true is flagged.
		setOrRemove(15210, hidden, hidden);
	}

	final int getIndex()
	{
		return (int) getValueOrDefault(15510);
	}

	final void setIndex(int slotIndex)
	{
		// -1 is the unflagged index default, so an index of 0 is stored flagged.
		setOrRemove(15510, slotIndex, slotIndex != -1);
	}

	final boolean isLocked()
	{
		return (boolean) getValueOrDefault(15520);
	}

	final void setLocked(boolean limitsBelow)
	{
		// Only true is flagged, here for 15520 and in setFixed for 15530.
		setOrRemove(15520, limitsBelow, limitsBelow);
	}

	final boolean isFixed()
	{
		return (boolean) getValueOrDefault(15530);
	}

	final void setFixed(boolean limitsAbove)
	{
		setOrRemove(15530, limitsAbove, limitsAbove);
	}
}
