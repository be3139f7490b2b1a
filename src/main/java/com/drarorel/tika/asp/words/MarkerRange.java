package com.drarorel.tika.asp.words;

final class MarkerRange 
{
	private RangeMarkerNode startMarker;
	
	private IdentifiedNode endMarker;

	MarkerRange(RangeMarkerNode startMarker) throws Exception
	{
		this.startMarker = startMarker;
		// The end is looked up by the start marker's id; a null start leaves the end null.
		this.endMarker = this.startMarker != null ? NodeFinder.findNodeById(startMarker.getDocument(), startMarker.getId())  : null;
	}
		
	MarkerRange(Node startNode, boolean selected) throws Exception
	{		
		// selected is passed on as isEnd.
		this.startMarker = NodeFinder.findMarkerChild(startNode, selected);		
		this.endMarker = startMarker != null? NodeFinder.findNodeById(startNode.getDocument(), startMarker.getId()) : null;
		
	}

	final RangeMarkerNode getStartMarker()
	{
		return startMarker;
	}

	final IdentifiedNode getEndMarker()
	{
		return endMarker;
	}

	final boolean isValidRange()
	{
		// Both markers must exist and still be attached to a tree.
		return this.startMarker != null && endMarker != null && !this.startMarker.isOrphaned() && !endMarker.isOrphaned();
	}

	final boolean isEmpty()
	{
		// An invalid range counts as not empty.
		if (!isValidRange())
			return false;
		
		for (Node node = this.startMarker.nextPreOrder(this.endMarker); node != null; node = node.nextPreOrder(this.endMarker))
		{
			// What counts as content depends on whether this is a move-to range.
			if (isMovedContent(node, startMarker instanceof VisitableLeafNode))
				return false;
		}
		
		return true;
	}

	/**
	 * Content of a move range: a node that is not markup and carries the move revision of the
	 * range's kind (moved to for a move-to range, moved from otherwise). Text whose move revision
	 * is gone no longer belongs to the move.
	 */
	private static boolean isMovedContent(Node node, boolean moveTo)
	{
		if (!NodeUtils.isContentNode(node))
			return false;
		MoveRangeElement element = NodeUtils.safeCast(node, MoveRangeElement.class);
		if (element == null)
			return false;
		return moveTo ? NodeUtils.isMoveToRevision(element) : NodeUtils.isMoveFromRevision(element);
	}

	final boolean isMoveToRange()
	{
		return this.startMarker instanceof VisitableLeafNode;
	}

	final void remove()
	{
		// Both markers must be non-null; check isValidRange first.
		this.startMarker.remove();
		this.endMarker.remove();
	}
}
