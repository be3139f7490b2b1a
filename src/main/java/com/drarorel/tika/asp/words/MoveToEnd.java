/*
 * Range end node that carries only an id and a custom-XML displacement value, both handed
 * unchanged to IdentifiedNode.
 */
package com.drarorel.tika.asp.words;

/**
 * The end of a move-from range (w:moveFromRangeEnd, node type 14), matched to its MoveToMarker by
 * id.
 */
class MoveToEnd extends IdentifiedNode
{
	MoveToEnd(DocumentBase doc, int id, int displacedByCustomXml)
	{
		super(doc, id, displacedByCustomXml);
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		// Visited through visitBlockStart, whose action decides the result.
		return visitorActionToBool(visitor.visitBlockStart(this));
	}

	@Override
	public int getNodeType()
	{
		// MoveToMarker reports the matching MOVE_FROM_RANGE_START.
		return NodeType.MOVE_FROM_RANGE_END;
	}
}
