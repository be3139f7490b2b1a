/*
 * Resolves a NodeRange3 into the span of sibling nodes it covers, then answers how that span lines
 * up with type-28 nodes, which the code casts to StructuredDocumentTag. The constructor takes
 * position snapshots for the block and the part and then runs computeRange. That method sets
 * startNode and endNode, the innermost ends, and firstNode and lastNode, the outer bounds under
 * commonParent. The boolean queries only read these fields and the end snapshot.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class MoveRange
{
	private NodeRange3 range;
	private Node startNode;
	private Node endNode;
	private Node firstNode;
	private Node lastNode;
	private CompositeNode commonParent;
	private NodeSnapshot startPosition;
	private NodeSnapshot endPosition;

	MoveRange(NodeRange3 range)
	{
		this.range = range;
		this.startPosition = NodeUtils.findPosition(range.getBlock(), true);
		// When no position is found, a snapshot is built from the node itself; the end side below
		// does the same for the part.
		if (this.startPosition == null)
		{
			this.startPosition = new NodeSnapshot(range.getBlock(), true);
		}
		this.endPosition = NodeUtils.findPosition(range.getPart(), false);
		if (this.endPosition == null)
		{
			this.endPosition = new NodeSnapshot(range.getPart(), true);
		}
		computeRange();
	}


	final boolean isStartTag(StructuredDocumentTag start)
	{
		if (this.firstNode.getNodeType() != 28)
		{
			return false;
		}
		StructuredDocumentTag sdt = start;
		// Climbs through type-28 parents while each tag has no earlier sibling, directly follows
		// the block, or encloses it. The climb stops early at a tag that precedes the block
		// without enclosing it, so the result is true only if the climb reaches firstNode.
		while (sdt != null && sdt != this.firstNode
				&& (sdt.getPreviousSiblingSkippingMarkers() == null || this.range.getBlock().getNextSiblingSkippingMarkers() == sdt || this.range.getBlock().hasAncestor(sdt))
				&& sdt.getParentNode().getNodeType() == 28)
		{
			AnnotatedNode block = this.range.getBlock();
			if (Node.isNodeBefore(sdt, block) && !this.range.getBlock().hasAncestor(sdt))
			{
				break;
			}
			sdt = (StructuredDocumentTag)sdt.getParentNode();
		}
		return sdt == this.firstNode;
	}


	final boolean isEndTag(StructuredDocumentTag end)
	{
		if (this.lastNode.getNodeType() != 28)
		{
			return false;
		}
		StructuredDocumentTag sdt = end;
		// Mirror of isStartTag: the climb continues while the tag has no later sibling, directly
		// precedes the part, or encloses it, and stops once the tag is no longer before the part.
		while (sdt != null && sdt != this.lastNode && sdt.getParentNode().getNodeType() == 28
				&& (sdt.getNextSiblingSkippingMarkers() == null || this.range.getPart().getPreviousSiblingSkippingMarkers() == sdt || this.range.getPart().hasAncestor(sdt)))
		{
			IdentifiedNode2 id = this.range.getPart();
			if (!Node.isNodeBefore(sdt, id))
			{
				break;
			}
			sdt = (StructuredDocumentTag)sdt.getParentNode();
		}
		return sdt == this.lastNode;
	}


	final boolean isEndParagraph(Paragraph paragraph)
	{
		if (this.lastNode == paragraph)
		{
			return true;
		}
		if (!this.lastNode.isComposite())
		{
			return false;
		}
		@SuppressWarnings("rawtypes")
		NodeCollection node_collection = ((CompositeNode)this.lastNode).getChildNodes(8, true);
		ArrayList list = node_collection.toArrayList();
		// Scans the type-8 descendants of lastNode from last to first, and the first one that lies
		// before the part decides the result.
		for (int i = list.size() - 1; i >= 0; i--)
		{
			Node child = (Node)list.get(i);
			if (Node.isNodeBefore(child, this.range.getPart()))
			{
				return child == paragraph;
			}
		}
		return false;
	}


	private void computeRange()
	{
		this.startNode = computeStartNode();
		this.endNode = computeEndNode();
		Node sn = this.startNode;
		Node en = this.endNode;
		if (this.startNode != this.endNode)
		{
			// The two ends must share an ancestor; otherwise the range is rejected with an
			// IllegalStateException.
			Node common = Node.getCommonAncestor(this.startNode, this.endNode);
			if (common == null)
			{
				throw new IllegalStateException("Wrong move range.");
			}
			if (sn != common)
			{
				// Lifts sn to the child of the common ancestor that holds it; en is lifted the
				// same way below.
				while (sn.getParentNode() != common)
				{
					sn = sn.getParentNode();
				}
			}
			if (en != common)
			{
				while (en.getParentNode() != common)
				{
					en = en.getParentNode();
				}
			}
		}
		if (this.startNode.hasAncestor(sn) && en != sn)
		{
			Node cur = this.startNode;
			// If startNode is the last content at every level up to sn, the span starts at sn's
			// next sibling instead. The climb also stops at a type-8 parent that carries the
			// matching move revision, which keeps sn in the span.
			while (cur != sn && cur.getNextSiblingSkippingMarkers() == null && (cur.getParentNode().getNodeType() != 8 || !hasMoveRevision(cur.getParentNode())))
			{
				cur = cur.getParentNode();
			}
			if (cur == sn)
			{
				sn = sn.getNextSibling();
			}
		}
		if (this.endNode.hasAncestor(en) && en != sn)
		{
			Node cur = this.endNode;
			// If endNode is the first content at every level up to en, the span ends at en's
			// previous sibling.
			while (cur != en && cur.getPreviousSiblingSkippingMarkers() == null)
			{
				cur = cur.getParentNode();
			}
			if (cur == en)
			{
				en = en.getPreviousSibling();
			}
		}
		Node start = sn;
		// Skippable siblings are trimmed from both sides, but a trim that would reach the other
		// bound is dropped.
		while (NodeUtils.isSkippable(start) && start != en)
		{
			start = start.getNextSibling();
		}
		if (start != en)
		{
			sn = start;
		}
		Node end = en;
		while (NodeUtils.isSkippable(end) && end != sn)
		{
			end = end.getPreviousSibling();
		}
		if (end != sn)
		{
			en = end;
		}
		this.firstNode = sn;
		this.lastNode = en;
		this.commonParent = this.firstNode.getParentNode();
		sn = this.startNode;
		Node fn = this.firstNode;
		// If trimming moved firstNode past startNode, startNode becomes the deepest first
		// descendant of firstNode.
		if (Node.isNodeBefore(sn, fn))
		{
			this.startNode = this.firstNode;
			while (this.startNode.isComposite() && ((CompositeNode)this.startNode).hasChildNodes())
			{
				this.startNode = ((CompositeNode)this.startNode).getFirstChild();
			}
		}
		// An endNode that lies outside and after lastNode is clamped to lastNode itself, not to
		// one of its descendants.
		if (!NodeUtils.isWithin(this.endNode, this.lastNode))
		{
			Node ln = this.lastNode;
			Node en2 = this.endNode;
			if (Node.isNodeBefore(ln, en2))
			{
				this.endNode = this.lastNode;
			}
		}
	}


	private boolean hasMoveRevision(Node parent)
	{
		RevisionOwner ro = CollectionUtil.safeCast(parent, RevisionOwner.class);
		if (ro == null)
		{
			return false;
		}
		// A parent that is not a RevisionOwner counts as unmoved; a move-to range checks the
		// move-to revision, and any other range checks the move-from revision.
		return (this.range.isSpecialBlock() ? ro.getMoveToRevision() : ro.getMoveFromRevision()) != null;
	}


	/**
	 * Picks the node where the range starts, based on the start position and its displacement.
	 */
	private Node computeStartNode()
	{
		if (this.startPosition.getTag() == null)
		{
			Node node = this.startPosition.getNode();
			if (this.startPosition.isBlockLevel() || NodeUtils.isSkippable(node))
			{
				return node;
			}
			// Otherwise the start is the next sibling of the nearest ancestor-or-self that has
			// one, falling back to the position node.
			while (node != null && node.getNextSibling() == null)
			{
				node = node.getParentNode();
			}
			if (node != null)
			{
				return node.getNextSibling();
			}
			return this.startPosition.getNode();
		}
		while (true)
		{
			int requiredDisplacement;
			if (this.startPosition.isContained())
			{
				requiredDisplacement = 1;
			}
			else
			{
				requiredDisplacement = 0;
			}
			boolean displacementFits;
			// The loop body runs at most once: a contained position needs displacement 1 and an
			// uncontained one needs 0, so a contained position with 0 falls through to
			// getCustomXmlNode.
			if (requiredDisplacement == 1)
			{
				displacementFits = this.startPosition.getDisplacedCount() == 1;
			}
			else
			{
				displacementFits = this.startPosition.getDisplacedCount() == 0;
			}
			if (!displacementFits)
			{
				break;
			}
			return this.startPosition.getTag();
		}
		return this.startPosition.getCustomXmlNode();
	}


	/// Picks the node where the range ends, based on the end position and its displacement.
	private Node computeEndNode()
	{
		if (this.endPosition.getTag() == null)
		{
			Node node = this.endPosition.getNode();
			if (this.endPosition.isBlockLevel() || NodeUtils.isSkippable(node))
			{
				return node;
			}
			while (node != null && node.getPreviousSibling() == null)
			{
				node = node.getParentNode();
			}
			if (node != null)
			{
				return node.getPreviousSibling();
			}
			return this.endPosition.getNode();
		}
		while (true)
		{
			int requiredDisplacement;
			if (this.endPosition.isContained())
			{
				requiredDisplacement = 1;
			}
			else
			{
				requiredDisplacement = 0;
			}

			boolean displacementFits;
			// Reversed from the start side: a contained end needs displacement 0 and an
			// uncontained end needs 1.
			if (requiredDisplacement == 1)
			{
				displacementFits = this.endPosition.getDisplacedCount() == 0;
			}
			else
			{
				displacementFits = this.endPosition.getDisplacedCount() == 1;
			}

			if (!displacementFits)
			{
				break;
			}
			return this.endPosition.getTag();
		}
		return this.endPosition.getCustomXmlNode();
	}


	final boolean isWholeTagRange()
	{
		return isCommonParentTagOpen() && isOnlyCommonParentTag();
	}


	final boolean includesContentTag()
	{
		if (isOnlyCommonParentTag())
		{
			return true;
		}

		boolean start_block_tag = isStartBoundaryTagPresent();
		if (!start_block_tag)
		{
			return false;
		}
		boolean end_at_tag = isEndAtBoundary();
		boolean end_block_tag = isEndBoundaryTagInside();
		boolean common_parent = isCommonParentTag();

		if (end_at_tag && !end_block_tag && common_parent)
		{
			return false;
		}

		return true;
	}


	final boolean isOnlyCommonParentTag()
	{
		boolean common_parent = isCommonParentTag();
		boolean end_at_tag = isEndAtBoundary();
		boolean block_tag = isEndBoundaryTagInside();

		if (common_parent && end_at_tag && !block_tag)
		{
			return true;
		}

		return false;
	}


	final boolean isEndBoundaryIncluded()
	{
		boolean only_start_tag = isOnlyCommonParentTag();
		boolean end_at_tag = isEndAtBoundary();
		boolean end_block_tag = isEndBoundaryTagInside();

		// The end counts as included when only the parent tag is covered, when the end lands on a
		// tag that holds the part, or when the part lies inside lastNode without passing the
		// tag-inside test.
		return only_start_tag || (end_at_tag && end_block_tag) || (!end_block_tag && this.range.getPart().hasAncestor(this.lastNode));
	}


	final boolean isRangeWholeBlockTag()
	{
		boolean start_block_tag = isStartBoundaryTagPresent();
		boolean end_at_tag = isEndAtBoundary();
		boolean end_block_tag = isEndBoundaryTagInside();

		return (start_block_tag && end_at_tag && end_block_tag);
	}


	final boolean isCommonParentTagOpen()
	{
		boolean common_parent = isCommonParentTag();
		boolean end_at_tag = isEndAtBoundary();
		boolean end_block_tag = isEndBoundaryTagInside();

		if (common_parent && end_at_tag && !end_block_tag)
		{
			return true;
		}
		return false;
	}


	final boolean isEndTagIncluded()
	{
		return isCommonParentTagOpen() || (lastNode.getNodeType() == 28 && isEndAtBoundary());
	}


	final NodeRange3 getRange()
	{
		return this.range;
	}


	final Node getStartBoundary()
	{
		return this.firstNode;
	}


	final Node getEndBoundary()
	{
		return this.lastNode;
	}


	final CompositeNode getCommonParent()
	{
		return this.commonParent;
	}


	final Node getStartNode()
	{
		return this.startNode;
	}


	final Node getEndNode()
	{
		return this.endNode;
	}


	final boolean isParentStructuredTag()
	{
		return isCommonParentTag();
	}


	private boolean isCommonParentTag()
	{
		return (commonParent.getNodeType() == 28);
	}


	private boolean isStartBoundaryTagPresent()
	{
		// True when firstNode is a tag enclosing the block and the block's direct parent is also a
		// tag.
		if (firstNode.getNodeType() == 28 && range.getBlock().hasAncestor(firstNode))
			if (range.getBlock().getParentNode().getNodeType() == 28)
			{
				return true;
			}
		return false;
	}


	private boolean isEndAtBoundary()
	{
		return endPosition.getTag() == lastNode;
	}


	private boolean isEndBoundaryTagInside()
	{
		boolean end_block_tag = false;
		if (lastNode.getNodeType() == 28)
		{
			if (range.getPart().hasAncestor(lastNode))
			{
				// A part under a type-28 lastNode counts as inside when its direct parent is a tag
				// or its displacement count is 0.
				if (range.getPart().getParentNode().getNodeType() == 28 || range.getPart().getDisplacedCount() == 0)
				{
					end_block_tag = true;
				}
			}
		}
		return end_block_tag;
	}

}
