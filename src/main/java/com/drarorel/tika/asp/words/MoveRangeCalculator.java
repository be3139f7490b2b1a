/*
 * Works out which nodes a move range covers, given its two markers: a span of sibling nodes plus
 * the leaf-level start and end of the moved content. The constructor snapshots both markers,
 * reusing snapshots that NodeUtils already holds. calculateRange then turns those into startNode
 * and endNode as children of one common parent, trims empty edges and markup from the span, and
 * clamps the move bounds into it. Every later query reads these cached fields, so answers reflect
 * the tree as it was at construction.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;


final class MoveRangeCalculator 
{
	private MarkerRange range;
	
	private NodeSnapshot startSnapshot;
	
	private NodeSnapshot endSnapshot;
	
	private Node startNode;
	
	private Node endNode;
	
	private CompositeNode parentComposite;
	
	private Node moveStartNode;
	
	private Node moveEndNode;

	/**
	 * Both snapshots must exist before calculateRange runs, because computeStartNode and
	 * computeEndNode read them; a missing snapshot is created on the spot.
	 */
	MoveRangeCalculator(MarkerRange range) 
	{
		this.range = range;
		
		startSnapshot = NodeUtils.findSnapshot(range.getStartMarker(), true);
		if (startSnapshot == null)
		{
			startSnapshot = new NodeSnapshot(range.getStartMarker(), true);
		}

		endSnapshot = NodeUtils.findSnapshot(range.getEndMarker(), false);
		if (endSnapshot == null)
		{
			endSnapshot = new NodeSnapshot(range.getEndMarker(), true);
		}

		calculateRange();
	}

	/**
	 * Climbs from tag through enclosing structured document tags while tag is the first non-markup
	 * child, directly follows the start marker, or contains it. The result is true only if this
	 * climb reaches startNode, and false at once unless startNode is itself a tag.
	 */
	final boolean isTagInRange(StructuredDocumentTag tag)
	{
		if (startNode.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG)
			return false;
		
		while (tag != null && 
				   tag != startNode &&
				   (
					   tag.getPreviousNonMarkupSibling() == null || 
					   range.getStartMarker().getNextNonMarkupSibling() == tag || 
					   range.getStartMarker().hasAncestorNode(tag)
					) &&  tag.getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG)
		{
					// A tag that lies wholly before the start marker and does not contain it
					// cannot begin the range, so the climb stops there.
					if (Node.isBeforeInDocument(tag, range.getStartMarker()) && !range.getStartMarker().hasAncestorNode(tag))
						break;
					tag = (StructuredDocumentTag) tag.getParentNode();
		}
		
		return tag == startNode;
	}

	/**
	 * Mirror of isTagInRange for the end side: it climbs while tag is the last non-markup child,
	 * directly precedes the end marker, or contains it, and reports whether endNode is reached.
	 */
	final boolean isTagEndingAt(StructuredDocumentTag tag)
	{
		if (endNode.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG)
			return false;
		
		while (tag != null && tag != endNode && tag.getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG && 
				   (
					   tag.getNextNonMarkupSibling() == null || 
					   range.getEndMarker().getPreviousNonMarkupSibling() == tag || 
					   range.getEndMarker().hasAncestorNode(tag)
					))
		{
					if (!Node.isBeforeInDocument(tag, range.getEndMarker()))
						break;
					tag = (StructuredDocumentTag) tag.getParentNode();
		}
		
		return tag == endNode;
	}
	
	/**
	 * True when endNode is the paragraph itself, or when the paragraph is the last paragraph under
	 * endNode that lies before the end marker. The reverse scan stops at the first such paragraph,
	 * so an earlier paragraph never matches.
	 */
	final boolean isParagraphAtEnd(Paragraph paragraph)
	{
		if (endNode == paragraph)
			return true;
		
		if (!endNode.isComposite())
		{
			return false;
		}
		
		ArrayList list = ((CompositeNode)endNode).getChildNodes(NodeType.PARAGRAPH, true).toList();
		for (int i = list.size() - 1; i >= 0; i--)
		{
			Node node = (Node)list.get(i);
			if (Node.isBeforeInDocument(node, range.getEndMarker()))
			{
				if (node == paragraph)
				{
					return true;
				}
				break;
			}
		}
		
		return false;
	}
	
	private void calculateRange()
	{
		moveStartNode = computeStartNode();
		moveEndNode = computeEndNode();
		Node startNode1 = moveStartNode;
		Node endNode1 = moveEndNode;
		// When start and end differ, each is lifted to the child of their common ancestor on its
		// own path so that both become siblings. For example, runs in two paragraphs of the same
		// parent become those two paragraphs.
		if (moveStartNode != moveEndNode)
		{

			Node node;
			if ((node = Node.getCommonAncestor(moveStartNode, moveEndNode)) != null)
			{
				if (startNode1 != node)
				{
					for (; startNode1.getParentNode() != node; startNode1 = startNode1.getParentNode()) ;
				}
				if (endNode1 != node)
				{
					for (; endNode1.getParentNode() != node; endNode1 = endNode1.getParentNode()) ;
				}
			}
			else
			{
				// Without a shared ancestor the markers lie in separate trees, and no sibling span
				// can be formed.
				throw new IllegalStateException("Wrong move range.");
			}
		}
		// If the move starts at the very end of startNode1, startNode1 holds none of the moved
		// content and the span begins at its next sibling instead. That is the case when every
		// node on the way up is the last non-markup child and no move-revision paragraph is
		// passed.
		if (moveStartNode.hasAncestorNode(startNode1) && endNode1 != startNode1)
		{
			Node node = moveStartNode;
			while (node != startNode1)
			{
				if (node.getNextNonMarkupSibling() != null || node.getParentNode().getNodeType() == NodeType.PARAGRAPH && isMoveRevision(node.getParentNode()))
				{
					break;
				}
				node = node.getParentNode();
			}
			if (node == startNode1)
			{
				startNode1 = startNode1.getNextSibling();
			}
		}
		// Same trimming at the end: if the move ends at the very start of endNode1, the span ends
		// at its previous sibling.
		if (moveEndNode.hasAncestorNode(endNode1) && endNode1 != startNode1)
		{
			Node node = moveEndNode;
			while (node != endNode1)
			{
				if (node.getPreviousNonMarkupSibling() != null)
				{
					break;
				}
				node = node.getParentNode();
			}
			if (node == endNode1)
			{
				endNode1 = endNode1.getPreviousSibling();
			}
		}
		// Leading and trailing markup siblings are skipped only while the other end of the span is
		// not reached, so a span made only of markup is left unchanged.
		Node node2 = startNode1;
		while (com.drarorel.tika.asp.words.NodeUtils.isMarkup(node2) && node2 != endNode1)
			node2 = node2.getNextSibling();
		if (node2 != endNode1)
			startNode1 = node2;
		node2 = endNode1;
		while (com.drarorel.tika.asp.words.NodeUtils.isMarkup(node2) && node2 != startNode1)
			node2 = node2.getPreviousSibling();
		if (node2 != startNode1)
			endNode1 = node2;
		startNode = startNode1;
		endNode = endNode1;
		parentComposite = startNode1.getParentNode();
		// If the move start now lies before the trimmed span, it is moved to the first leaf of
		// startNode by descending through first children.
		if (Node.isBeforeInDocument(moveStartNode, startNode))
		{
			moveStartNode = startNode;
			while (moveStartNode.isComposite() && ((CompositeNode)moveStartNode).hasChildNodes())
				moveStartNode = ((CompositeNode)moveStartNode).getFirstChild();
		}
		// The move end is pulled back to endNode when it lies past the span, unless NodeUtils
		// treats the two as equal.
		if (!NodeUtils.areEqual(moveEndNode, endNode) && Node.isBeforeInDocument(endNode, moveEndNode))
			moveEndNode = endNode;
	}

	/**
	 * True when node carries a MoveRangeElement with a revision of this range's kind: move-to for
	 * a move-to range, move-from otherwise.
	 */
	private boolean isMoveRevision(Node node)
	{
		MoveRangeElement element = NodeUtils.findOfType(node, MoveRangeElement.class);
		if (element == null)
		{
			return false;
		}
		else
		{
			return (range.isMoveToRange() ? element.getMoveToRevision() : element.getMoveFromRevision()) != null;
		}
	}

	/**
	 * Without a structured tag, an unmarked non-markup start node counts as excluded. The start
	 * then becomes the next sibling of the nearest ancestor-or-self that has one, falling back to
	 * the node itself at the end of the tree. With a tag, the displacement flags choose between
	 * the tag and the displacing node.
	 */
	private Node computeStartNode()
	{
		if (startSnapshot.getStructuredTag() == null) 
		{			
			Node node = startSnapshot.getNode();			
			if (!startSnapshot.isMarked() && !com.drarorel.tika.asp.words.NodeUtils.isMarkup(node)) 
			{
				while (node != null && node.getNextSibling() == null)
				{
					node = node.getParentNode();
				}					
				
				return node != null ? node.getNextSibling() : startSnapshot.getNode();
			}
			return node;
		}
		else
		{			
			boolean useTag;
			if ((useTag = startSnapshot.isDisplaced()? (startSnapshot.getDisplacementType() == 1):(startSnapshot.getDisplacementType() == 0))) 
			{
				return startSnapshot.getStructuredTag();
			}			
			return startSnapshot.getDisplacingNode();			
		}		
	}
	
	/**
	 * Mirror of computeStartNode: an unmarked non-markup end node counts as excluded, so the end
	 * becomes the previous sibling of the nearest ancestor-or-self that has one.
	 */
	private Node computeEndNode()
	{
		if (endSnapshot.getStructuredTag() == null)
		{			
			Node node = endSnapshot.getNode();			
			if (endSnapshot.isMarked() || com.drarorel.tika.asp.words.NodeUtils.isMarkup(node))
			{				
				return node;				
			}
			while (node != null && node.getPreviousSibling() == null)
			{
				node = node.getParentNode();
			}
			return node != null ? node.getPreviousSibling() : endSnapshot.getNode();
		}
		else
		{			
			boolean useTag;
			// Reversed from the start side: the tag is chosen for type 0 when displaced and for
			// type 1 when not.
			if ((useTag = endSnapshot.isDisplaced() ? (endSnapshot.getDisplacementType() == 0) :(endSnapshot.getDisplacementType() == 1)))
			{
				return endSnapshot.getStructuredTag();
			}
			return endSnapshot.getDisplacingNode();
		}
	}

	final boolean isWholeTagSelected()
	{
		return isInsideStructure() && isFullyInsideTag();
	}

	/**
	 * True when the range is fully inside a tag; otherwise it needs a valid start tag.
	 */
	final boolean isPartialTag()
	{
		if (isFullyInsideTag())
		{
			return true;
		}
		if (!isStartTagValid())
		{
			return false;
		}
		if (isEndNodeLast() && !isEndTagValid() && isParentStructure())
		{
			return false;
		}
		return true;
	}

	final boolean isFullyInsideTag()
	{
		return isParentStructure() && isEndNodeLast() && !isEndTagValid();
	}

	/**
	 * True when any of these holds: the range is fully inside a tag, the end is the snapshot's tag
	 * and the end tag is valid, or the end tag is not valid and the end marker lies inside
	 * endNode.
	 */
	final boolean coversEnd()
	{
		if (!isFullyInsideTag() && (!isEndNodeLast() || !isEndTagValid()) && (isEndTagValid() || !range.getEndMarker().hasAncestorNode(endNode)))
			return false;
		return true;
	}

	final boolean isSingleTagSpan()
	{
		return isStartTagValid() && isEndNodeLast() && isEndTagValid();
	}

	final boolean isInsideStructure()
	{
		return isParentStructure() && isEndNodeLast() && !isEndTagValid();
	}

	final boolean endsInTag()
	{
		return isInsideStructure() || endNode.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG && isEndNodeLast();
	}

	final MarkerRange getRange()
	{
		return range;
	}

	final Node getStartNode()
	{
		return startNode;
	}

	final Node getEndNode()
	{
		return endNode;
	}

	final CompositeNode getParentComposite()
	{
		return parentComposite;
	}

	final Node getMoveStartNode()
	{
		return moveStartNode;
	}

	final Node getMoveEndNode()
	{
		return moveEndNode;
	}

	final boolean isParentTag()
	{
		return isParentStructure();
	}

	private boolean isParentStructure()
	{
		return parentComposite.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG;
	}

	/**
	 * A start tag counts only when it is startNode, contains the start marker, and the marker sits
	 * directly inside a structured document tag.
	 */
	private boolean isStartTagValid()
	{
		return startNode.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG && range.getStartMarker().hasAncestorNode(startNode) && range.getStartMarker().getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG;
	}

	/**
	 * True while the trimmed endNode is still the structured tag recorded in the end snapshot.
	 */
	private boolean isEndNodeLast()
	{
		return endSnapshot.getStructuredTag() == endNode;
	}

	/**
	 * Same test for the end, except that a marker with displacement 0 also qualifies when its
	 * parent is not a tag.
	 */
	private boolean isEndTagValid()
	{
		return endNode.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG && range.getEndMarker().hasAncestorNode(endNode) && (range.getEndMarker().getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG || range.getEndMarker().getDisplacement() == 0);
	}
}
