/*
 * Range marker node that passes author, name and date to RangeMarkerNode and reports
 * MOVE_TO_RANGE_START as its type. Visiting goes through visitInlineEnd, whose returned action
 * visitorActionToBool turns into the traversal flag.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

class VisitableLeafNode extends RangeMarkerNode
{
	VisitableLeafNode(DocumentBase document, int id, String author, String name, DateValue date, int displacedByCustomXml)
	{
		super(document, id, author, name, date, displacedByCustomXml);
	}
	
	@Override
	public int getNodeType()
	{
		// Always reports 15; the constructor takes no node type.
		return NodeType.MOVE_TO_RANGE_START;
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return  visitorActionToBool(visitor.visitInlineEnd(this));
	}
}
