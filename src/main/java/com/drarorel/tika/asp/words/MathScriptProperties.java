/*
 * Keeps the column count of a math object of type 10 and accepts only office math children of type
 * 11 or 12.
 */
package com.drarorel.tika.asp.words;

final class MathScriptProperties extends AbstractMathProperties
{
	
	@Override
	final boolean matches(Node child)
	{
		// Only office math of type 11 or 12 is accepted. The base rules are not consulted, so
		// other inline nodes are rejected.
		if (child.getNodeType() == NodeType.OFFICE_MATH)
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

	final int getColumns()
	{
		return (int) getValueOrDefault(15460);
	}

	final void setColumns(int columnCount)
	{
		// A count of 0 removes the key, so getColumns then falls back to the base class's default
		// for 15460.
		setOrRemove(15460, columnCount, columnCount != 0);
	}
}
