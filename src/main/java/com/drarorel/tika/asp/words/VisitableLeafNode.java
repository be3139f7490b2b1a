package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

class VisitableLeafNode extends RangeMarkerNode
{
	VisitableLeafNode(DocumentBase document, int nodeType, String name, String fileName, DateValue dateValue, int actionType)
	{
		super(document, nodeType, name, fileName, dateValue, actionType);
	}
	
	@Override
	public int getNodeType()
	{
		// Reports 15 whatever nodeType was passed to the constructor.
		return NodeType.MOVE_TO_RANGE_START;
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		// Visited through visitInlineEnd, whose action decides accept's result.
		return  visitorActionToBool(visitor.visitInlineEnd(this));
	}
}
