package tika.words;

final class MathEquationArray extends MathObjectBase
{
	
	@Override
	final boolean accepts(Node child)
	{
		// Only office math of type 11 or 12 is accepted. The base rules are not consulted, so
		// other inline nodes are rejected.
		if (child.getNodeType() == 35)
		{
			switch (((OfficeMath) child).getMathObject().getMathObjectType())
			{
			case 12:
			case 11:
				return true;
			}
		}
		return false;
	}

	@Override final int getMathObjectType() { return 10; }

	final int getColumnCount()
	{
		return (int) getProperty(15460);
	}

	final void setColumnCount(int columnCount)
	{
		setProperty(15460, columnCount, columnCount != 0);
	}
}
