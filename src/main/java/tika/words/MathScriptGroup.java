package tika.words;

final class MathScriptGroup extends MathObjectBase
{
	@Override
	final boolean accepts(Node child)
	{
		if (super.accepts(child))
			return true;
		// Besides base-accepted nodes, this also takes office math of type 16.
		if (child.getNodeType() == 35)
		{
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
