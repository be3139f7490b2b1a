/*
 * Identified node reporting MOVE_TO_RANGE_END as its type. Visiting goes through visitBlockEnd,
 * and visitorActionToBool turns the returned action into the traversal flag.
 */
package com.drarorel.tika.asp.words;

class VisitableLeafNodeB extends IdentifiedNode
{
	VisitableLeafNodeB(DocumentBase doc, int id, int displacedByCustomXml)
	{
		super(doc, id, displacedByCustomXml);
	}

	@Override
	public boolean accept(DocumentVisitor visitor) throws Exception
	{
		return visitorActionToBool(visitor.visitBlockEnd(this));
	}

	@Override
	public int getNodeType()
	{
		// Always reports 16; the constructor takes no node type.
		return NodeType.MOVE_TO_RANGE_END;
	}
}
