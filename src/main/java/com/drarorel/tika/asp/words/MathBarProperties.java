/*
 * Bar math object, type 13, with no properties of its own. It differs from the base only in the
 * children it accepts.
 */
package com.drarorel.tika.asp.words;

final class MathBarProperties extends AbstractMathProperties
{
	@Override
	final boolean matches(Node child)
	{
		if (super.matches(child))
			return true;
		// Besides base-accepted nodes, this also takes office math of type 14.
		if (child.getNodeType() == NodeType.OFFICE_MATH)
			return ((OfficeMath) child).getMathObject().getMathObjectType() == 14;
		return false;
	}

	@Override final int getMathObjectType() { return 13; }

}
