/*
 * Box math object, type 17, which differs from the base only in the children it accepts.
 */
package com.drarorel.tika.asp.words;

final class MathBoxProperties extends AbstractMathProperties
{
	@Override
	final boolean matches(Node child)
	{
		if (super.matches(child))
			return true;
		// Besides base-accepted nodes, this also takes office math of type 16.
		if (child.getNodeType() == NodeType.OFFICE_MATH)
		{
			// The switch has a single case, so every other object type falls through to false.
			switch (((OfficeMath) child).getMathObject().getMathObjectType())
			{
			case 16:
				return true;
			}
		}
		return false;
	}

	@Override final int getMathObjectType() { return 17; }
}
