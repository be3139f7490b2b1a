package tika.words;

/**
 * Integral object, type 21. Besides what the base accepts, it also takes office math whose object
 * is of type 24 or 25.
 */
final class MathIntegral extends MathObjectBase
{
	@Override
	final boolean accepts(Node child)
	{
		if (super.accepts(child))
			return true;
		if (child.getNodeType() == 35)
		{
			switch (((OfficeMath) child).getMathObject().getMathObjectType())
			{
			case 24:
			case 25:
				break;
			default:
				return false;
			}
			return true;
		}
		return false;
	}

	@Override final int getMathObjectType() { return 21; }
	
	final char getCharacter()
	{
		return (char) getProperty(15045);
	}
	
	final void setCharacter(char character)
	{
		setProperty(15045, character, character != '\u222b');
	}

	final boolean isHidden()
	{
		return (boolean) getProperty(15210);
	}

	final void setHidden(boolean hidden)
	{
		setProperty(15210, hidden, hidden);
	}

	final int getSlotIndex()
	{
		return (int) getProperty(15510);
	}

	final void setSlotIndex(int slotIndex)
	{
		setProperty(15510, slotIndex, slotIndex != -1);
	}

	final boolean isLimitsBelow()
	{
		return (boolean) getProperty(15520);
	}

	final void setLimitsBelow(boolean limitsBelow)
	{
		setProperty(15520, limitsBelow, limitsBelow);
	}

	final boolean isLimitsAbove()
	{
		return (boolean) getProperty(15530);
	}

	final void setLimitsAbove(boolean limitsAbove)
	{
		setProperty(15530, limitsAbove, limitsAbove);
	}
}
