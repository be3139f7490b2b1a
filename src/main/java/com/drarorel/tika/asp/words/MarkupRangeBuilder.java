/*
 * Matches structured document tags with their start and end nodes, then puts them into the tree.
 * Each tag either wraps the sibling nodes between its ends or, when the container cannot hold it,
 * gets range start and end markers. Level-1 tags go to a TagNodeRearranger. Other tags wait in a
 * deferred list until flushDeferred gives them a start node and opens them. recordEnd closes the
 * most recently opened tag and queues it, and insertRangeMarkup then drains that queue.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

import java.util.ArrayList;
import java.util.HashMap;

final class MarkupRangeBuilder
{
	MarkupRangeBuilder(IWarningCallback callback, int warningSource)
	{
		mWarningCallback = callback;
		mWarningSource = warningSource;
		mTblLevelStarts = new TagNodeRearranger(mStartNodes);
	}

	/**
	 * Every tag is pushed onto the open stack, even at level 1, so later pops stay in nesting
	 * order. Only tags not at level 1 get a start node recorded.
	 */
	private boolean recordStart(LevelProvider currentTag, Node child)
	{
		mOpenTags.push(currentTag);
		if (currentTag.getLevel_IMarkupNode() != 1)
			mStartNodes.put(currentTag, child);
		return currentTag.getLevel_IMarkupNode() != 1;
	}

	final void addTag(StructuredDocumentTag sdt)
	{
		// A tag below level 1 cannot be given a start node yet, so it waits until flushDeferred
		// sees the next node.
		if (sdt.getLevel() == 1)
			mTblLevelStarts.setCurrentTag(sdt);
		else
			NodeUtils.add(mDeferedTags, sdt);
	}

	final void flushDeferred(Node currentNode)
	{
		// Every tag flushed in one call shares currentNode as its start.
		for (LevelProvider tag : mDeferedTags)
			recordStart(tag, currentNode);
		mDeferedTags.clear();
	}

	/**
	 * recordEnd pops the most recently opened tag, not necessarily sdt. Tags are matched by
	 * nesting order.
	 */
	final boolean recordEnd(StructuredDocumentTag sdt, Node child) throws Exception
	{
		if (sdt.getLevel() == 1)
		{
			mTblLevelStarts.finishTag(sdt);
			return true;
		}
		// If no tag is open, the deferred tags are opened at child, and false reports that nothing
		// was closed.
		if (mOpenTags.size() == 0)
		{
			flushDeferred(child);
			return false;
		}
		LevelProvider tag;
		tag = mOpenTags.pop();
		if (tag.getLevel_IMarkupNode() != 1)
		{
			mTagsToInsert.push(tag);
			mEndNodes.put(tag, child);
		}
		return tag.getLevel_IMarkupNode() != 1;
	}
	
	final void insertRangeMarkup() throws Exception
	{
		LevelProvider tag;
		ArrayList<Node> nodes;
		CompositeNode container;
		// Tags come off the queue last-closed first, so an outer tag is handled before the tags
		// nested inside it.
		while (mTagsToInsert.size() > 0)
		{
			tag = mTagsToInsert.pop();
			nodes = getNodesBetween(tag);
			if (nodes != null)
			{
				// The collected nodes are siblings, so the first one's parent is the container for
				// the whole range.
				container = nodes.get(0).getParentNode();
				// When the level matches the container (2 with a table, 3 with a row, 4 with a
				// cell), the tag wraps the container itself and the range moves up one level.
				if (container.getNodeType() == NodeType.TABLE && tag.getLevel_IMarkupNode() == 2 || container.getNodeType() == NodeType.ROW && tag.getLevel_IMarkupNode() == 3 || container.getNodeType() == NodeType.CELL && tag.getLevel_IMarkupNode() == 4)
				{
					nodes.clear();
					NodeUtils.add(nodes, container);
					container = container.getParentNode();
				}
				else if (container.getNodeType() == NodeType.CELL && tag.getLevel_IMarkupNode() == 3)
				{
					nodes.clear();
					NodeUtils.add(nodes, ((Cell) container).getParentRow());
					container = ((Cell) container).getParentRow().getParentTable();
				}
				else if (container.getNodeType() == NodeType.ROW && tag.getLevel_IMarkupNode() == 2)
				{
					nodes.clear();
					NodeUtils.add(nodes, ((Row) container).getParentTable());
					container = ((Row) container).getParentTable().getParentNode();
				}
				// Wrapping is tried first. If that fails, markers are used when start and end have
				// the same parent type. Otherwise a warning is raised and the tag is dropped.
				if (container.isValidChild((Node) tag))
					wrapNodes((CompositeNode) tag, nodes);
				else
				{
					Node start = mStartNodes.get(tag);
					Node end = mEndNodes.get(tag);
					if (StructuredDocumentTag.haveSameParentType(start, end))
					{
						DocumentBase doc = start.getDocument();
						int tagId = ((StructuredDocumentTag) tag).getId();
						StructuredDocumentTagRangeStart startMarker = new StructuredDocumentTagRangeStart(doc, (StructuredDocumentTag) tag);
						StructuredDocumentTagRangeEnd endMarker = new StructuredDocumentTagRangeEnd(doc, tagId);
						// The start marker goes before the start node and the end marker after the
						// end node, so the range covers both.
						start.getParentNode().insertBefore(startMarker, start);
						end.getParentNode().insertAfter(endMarker, end);
					}
					else
						warn("Node is unable to accept markup, markup ignored.");
				}
			}
			else
				warn("Unable to get common parent range, markup ignored.");
		}
	}

	final ArrayList<Node> getNodesBetween(LevelProvider tag)
	{
		return collectRange(NodeUtils.get(mStartNodes, tag), NodeUtils.get(mEndNodes, tag));
	}

	final TagNodeRearranger getTopLevelTags()
	{
		return mTblLevelStarts;
	}

	/**
	 * peekPendingTag returns null when nothing is queued, and the same goes for
	 * peekPendingEndNode.
	 */
	final LevelProvider peekPendingTag()
	{
		if (mTagsToInsert.size() > 0)
			return mTagsToInsert.peek();
		return null;
	}

	final Node peekPendingEndNode()
	{
		if (mTagsToInsert.size() == 0)
			return null;
		LevelProvider tag = mTagsToInsert.peek();
		return mEndNodes.get(tag);
	}

	final boolean hasDeferredTags()
	{
		if (mDeferedTags.size() > 0)
			return true;
		return false;
	}

	/**
	 * Brings the deeper node up to the depth of the shallower one, then climbs both until they
	 * share a parent. It collects the siblings from the start side through the end side. For
	 * example, with depths 5 and 3 the start node is lifted two levels first. If climbing runs out
	 * of parents, null is returned.
	 */
	private static ArrayList<Node> collectRange(Node start, Node end)
	{
		int depth_a = NodeUtils.getDepth(start);
		int depth_b = NodeUtils.getDepth(end);
		int overlap = Math.min(depth_a, depth_b);
		Node parentA = NodeUtils.ancestorUp(start, depth_a - overlap);
		Node parentB = NodeUtils.ancestorUp(end, depth_b - overlap);
		// Climb until both nodes are siblings.
		while (parentA != null && parentB != null && parentA.getParentNode() != parentB.getParentNode())
		{
			parentA = parentA.getParentNode();
			parentB = parentB.getParentNode();
		}
		if (parentA != null && parentB != null)
		{
			ArrayList<Node> nodes;
			nodes = new ArrayList<>();
			while (parentA != null && parentA != parentB)
			{
				NodeUtils.add(nodes, parentA);
				parentA = parentA.getNextSibling();
			}
			NodeUtils.add(nodes, parentB);
			return nodes;
		}
		return null;
	}

	private static void wrapNodes(CompositeNode node, ArrayList<Node> nodes) throws Exception
	{
		// The wrapper is inserted before the first node, and then the nodes are appended to it in
		// order.
		Node firstNode = nodes.get(0);
		firstNode.getParentNode().insertBefore((Node) node, firstNode);
		for (Node n : nodes)
			node.appendChild(n);
	}

	private void warn(String message)
	{
		// Dropped markup is reported as DATA_LOSS, and only when a callback is set.
		if (mWarningCallback != null)
			mWarningCallback.warning(new WarningInfo(WarningType.DATA_LOSS, mWarningSource, message));
	}

	private IWarningCallback mWarningCallback;
	
	private int mWarningSource;
	
	/**
	 * Tags that have a start but no end yet.
	 */
	private ObjectStack<LevelProvider> mOpenTags = new ObjectStack<LevelProvider>();

	/**
	 * Closed tags waiting for insertRangeMarkup.
	 */
	private ObjectStack<LevelProvider> mTagsToInsert = new ObjectStack<LevelProvider>();

	private HashMap<LevelProvider, Node> mStartNodes = new HashMap<>();

	private HashMap<LevelProvider, Node> mEndNodes = new HashMap<>();

	private ArrayList<LevelProvider> mDeferedTags = new ArrayList<>();

	private TagNodeRearranger mTblLevelStarts;
}
