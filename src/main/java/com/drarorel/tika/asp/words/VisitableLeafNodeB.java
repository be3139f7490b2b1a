package com.drarorel.tika.asp.words;

class VisitableLeafNodeB extends IdentifiedNode
{
	VisitableLeafNodeB(DocumentBase doc, int nodeType, int aclType)
	{
		super(doc, nodeType, aclType);
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		// Visited through visitBlockEnd, whose action decides the result.
		return visitorActionToBool(visitor.visitBlockEnd(this));
	}

	@Override
	public int getNodeType()
	{
		// Reports 16 whatever nodeType was passed to the constructor.
		return NodeType.MOVE_TO_RANGE_END;
	}
}
