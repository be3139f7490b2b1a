package tika.words;

final class MathBorderBox extends MathObjectBase
{
	@Override
	final boolean accepts(Node child)
	{
		if (super.accepts(child))
			return true;
		// Besides base-accepted nodes, this also takes office math of type 14.
		if (child.getNodeType() == 35)
			return ((OfficeMath) child).getMathObject().getMathObjectType() == 14;
		return false;
	}

	@Override final int getMathObjectType() { return 13; }

}
