/*
 * Range start node whose id, author, name, date and displacement are all kept by RangeMarkerNode;
 * this class fixes only the node type and the visitor callback.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

/**
 * The start of a move-from range (w:moveFromRangeStart, node type 13): it carries the move's id,
 * author, name and date. MoveToEnd with the same id closes it.
 */
class MoveToMarker extends RangeMarkerNode
{
	MoveToMarker(DocumentBase document, int id, String author, String name, DateValue date, int displacedByCustomXml)
	{
		super(document, id, author, name, date, displacedByCustomXml);
	}

	@Override
	public int getNodeType()
	{
		// Paired with MoveToEnd, whose node type is MOVE_FROM_RANGE_END.
		return NodeType.MOVE_FROM_RANGE_START;
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		// Visited through visitInlineStart, whose action decides accept's result.
		return visitorActionToBool(visitor.visitInlineStart(this));
	}
}
