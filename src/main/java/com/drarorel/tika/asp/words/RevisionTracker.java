/*
 * Gathers the document nodes touched by revision processing into separate lists by node type. It
 * also records which structured document tags map to which top-level tag, and tracks the node
 * being processed along with its move range. One constructor binds a fixed revision list; the
 * other leaves revisions null and marks a full scan. addNode and containsNode share one type
 * dispatch, so a node lands in just one list and repeats are skipped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

final class RevisionTracker
{
    RevisionTracker(ArrayList<Revision> revisions, boolean includeMoves)
    {
        this.revisions = revisions;
        this.fullScan = false;
        this.includeMoves = includeMoves;
    }

    RevisionTracker(boolean includeMoves)
    {
        this.fullScan = true;
        this.includeMoves = includeMoves;
    }

    final RevisionTracker copy()
    {
    	// Choosing the matching constructor carries over fullScan, revisions and includeMoves.
    	// currentNode and moveInfo are not copied and start as null.
    	RevisionTracker collection = fullScan ? new RevisionTracker(includeMoves) : new RevisionTracker(revisions, includeMoves);

        // The copy gets new lists holding the same node references, so adding to the copy leaves
        // this tracker's lists alone.
        NodeUtils.addAll(collection.otherNodes, otherNodes);
        NodeUtils.addAll(collection.annotationNodes, annotationNodes);
        NodeUtils.addAll(collection.fieldNodes, fieldNodes);
        NodeUtils.addAll(collection.rangeEnds, rangeEnds);
        NodeUtils.addAll(collection.rangeStarts, rangeStarts);
        NodeUtils.addAll(collection.ignoredNodes, ignoredNodes);

        for (Map.Entry<StructuredDocumentTag, TagEntry> item : tagEntries.entrySet())
        {
            // TagEntry objects are shared by reference; TagEntry has no setters, so both trackers
            // see the same tag and flag.
            NodeUtils.put(collection.tagEntries, item.getKey(), item.getValue());
        }

        NodeUtils.addAll(collection.orderedTags, orderedTags);

        return collection;
    }

    final void addNode(Node node)
    {
        // Repeats are skipped, and because containsNode scans a list, each call costs time linear
        // in that list's size.
        if (containsNode(node))
            return;

        switch (node.getNodeType())
        {
            // Paragraphs go to annotationNodes, cells to fieldNodes, tags to ignoredNodes, rows to
            // rangeEnds and tables to rangeStarts.
            case NodeType.PARAGRAPH:
                NodeUtils.add(annotationNodes, node);
                return;
            case NodeType.CELL:
                NodeUtils.add(fieldNodes, node);
                return;
            case NodeType.STRUCTURED_DOCUMENT_TAG:
                NodeUtils.add(ignoredNodes, node);
                return;
            case NodeType.ROW:
                NodeUtils.add(rangeEnds, node);
                return;
            case NodeType.TABLE:
                NodeUtils.add(rangeStarts, node);
                return;
        }

        // Beyond the five types above, only MarkerNode instances are accepted. Anything else
        // throws here, while containsNode returns false for the same node.
        if (node instanceof MarkerNode)
            NodeUtils.add(otherNodes, node);
        else
            throw new IllegalStateException("Wrong node type.");
    }

    final boolean containsNode(Node node)
    {
        // This dispatch must mirror addNode's, or lookups would search a different list than the
        // one the node was added to.
        switch (node.getNodeType())
        {
            case NodeType.ROW:
                return rangeEnds.contains(node);
            case NodeType.TABLE:
                return rangeStarts.contains(node);
            case NodeType.CELL:
                return fieldNodes.contains(node);
            case NodeType.PARAGRAPH:
                return annotationNodes.contains(node);
            case NodeType.STRUCTURED_DOCUMENT_TAG:
                return ignoredNodes.contains(node);
        }

        if (node instanceof MarkerNode)
            return otherNodes.contains(node);

        return false;
    }

    final void addTag(StructuredDocumentTag tag, StructuredDocumentTag topLevelTag, boolean isFlagged)
    {
        // The first call for a top-level tag wins; later calls with the same key keep the earlier
        // tag and flag.
        if (!tagEntries.containsKey(topLevelTag))
            NodeUtils.put(tagEntries, topLevelTag, new TagEntry(tag, isFlagged));
    }

    /// <summary>
    /// Returns true if the specified tag was flagged.
    /// </summary>
    ///
    /// <param name="tag">The tag to check.</param>
    final boolean isTagFlagged(StructuredDocumentTag tag)
    {
        // Several keys can map to the same tag, and the first matching entry in HashMap iteration
        // order decides the result. It returns false when no entry matches.
        for (TagEntry entry  : tagEntries.values())
        {
            if (entry.getTag() == tag)
                return entry.isFlagged();
        }

        return false;
    }

    /// <summary>
    /// Get the ordered list of tags mapped to the specified sdt that are not nested inside it.
    /// </summary>
    ///
    /// <param name="tag">The parent tag.</param>
    final ArrayList<StructuredDocumentTag> getChildTags(StructuredDocumentTag tag)
    {
        ArrayList<StructuredDocumentTag> childTags = new ArrayList<StructuredDocumentTag>();
        for (Map.Entry<StructuredDocumentTag, TagEntry> item : tagEntries.entrySet())
        {
            // Keeps the keys mapped to tag but drops any lying inside it, then sorts the rest by
            // document position.
            if (item.getValue().getTag() == tag && !item.getKey().hasAncestorNode(tag))
                NodeUtils.add(childTags, item.getKey());
        }

        TagOrderComparator.sort(childTags);
        return childTags;
    }

    /// <summary>
    /// Returns true if the composite node has any descendant that has not been tracked yet.
    /// </summary>
    ///
    /// <param name="node">The node to check.</param>
    /// <param name="ignoreFlagged">true to skip flagged descendants.</param>
    final boolean hasUnmarkedChildren(Node node, boolean ignoreFlagged)
    {
        if (!node.isComposite())
            return false;

        Node child = ((CompositeNode)node).getFirstChild();
        while (child != null)
        {
            // A descendant counts when it is RevisionTrackable and not yet tracked. For example,
            // an untracked flagged descendant returns true only when ignoreFlagged is false.
            if ((!NodeAttrUtil.isFlagged(child) || !ignoreFlagged) && (child instanceof RevisionTrackable ) && !containsNode(child))
                return true;

            child = child.nextPreOrder(node);
        }

        return false;
    }

    /**
     * This is a raw Comparator, so compare casts both arguments, and any non-tag element in the
     * list throws ClassCastException.
     */
    static final class TagOrderComparator implements Comparator
    {
        private TagOrderComparator() { }
        static void sort(ArrayList<StructuredDocumentTag> list)
        {
            Collections.sort(list, new TagOrderComparator());
        }

        private static int compareTags(StructuredDocumentTag left, StructuredDocumentTag right)
        {
            if (left == right)
                return 0;

            // Distinct tags never compare equal: a tag that is not before the other sorts after
            // it.
            return left.isBefore(right) ? -1 : 1;
        }

		@Override
		public final int compare(Object o1, Object o2)
		{
            return compareTags((StructuredDocumentTag)o1, (StructuredDocumentTag)o2);
		}
    }

    final static class TagEntry
    {
        TagEntry(StructuredDocumentTag tag, boolean isFlagged)
        {
            this.tag = tag;
            this.flagged = isFlagged;
        }

        final StructuredDocumentTag getTag()
        {
            return tag;
        }

        final boolean isFlagged()
        {
            return flagged;
        }

        private StructuredDocumentTag tag;
        private boolean flagged;
    }

    final Node getCurrentNode()
    {
        return currentNode;
    }
    final void setCurrentNode(Node value) throws Exception
    {
        currentNode = value;
        // A null cast result means the node is not a move element.
        MoveRangeElement moveRangeNode = NodeUtils.safeCast(value, MoveRangeElement.class);
        boolean isMoveElement = moveRangeNode != null && (moveRangeNode.getMoveFromRevision() != null || moveRangeNode.getMoveToRevision() != null);
        // moveInfo is rebuilt or cleared on every set, so it always belongs to the current node.
        // The flag passed is true whenever a move-to revision exists, even alongside a move-from
        // one.
        moveInfo = isMoveElement ? NodeFinder.createMarkerRange(value, moveRangeNode.getMoveToRevision() != null) : null;
    }

    final MarkerRange getMoveInfo()
    {
        return moveInfo;
    }
    final ArrayList<Node> getOtherNodes()
    {
        return otherNodes;
    }
    final ArrayList<Node> getAnnotationNodes()
    {
        return annotationNodes;
    }
    final ArrayList<Node> getRangeEnds()
    {
        return rangeEnds;
    }
    final ArrayList<Node> getFieldNodes()
    {
        return fieldNodes;
    }
    final ArrayList<Node> getRangeStarts()
    {
        return rangeStarts;
    }
    final ArrayList<Node> getIgnoredNodes()
    {
        return ignoredNodes;
    }
    final ArrayList<StructuredDocumentTag> getOrderedTags()
    {
        return orderedTags;
    }

    final ArrayList<StructuredDocumentTag> getMappedTags()
    {
        ArrayList<StructuredDocumentTag> list = new ArrayList<StructuredDocumentTag>();
        for (RevisionTracker.TagEntry entry : tagEntries.values())
        {
            if (!list.contains(entry.getTag()))
                NodeUtils.add(list, entry.getTag());
        }
        return list;
    }

    final ArrayList<Revision> getRevisions()
    {
        return revisions;
    }

    final boolean isFullScan()
    {
        return fullScan;
    }

    final boolean isIncludeMoves()
    {
        return includeMoves;
    }

    private ArrayList<Node> otherNodes;
    private ArrayList<Node> annotationNodes;
    private ArrayList<Node> rangeEnds;
    private ArrayList<Node> fieldNodes;
    private ArrayList<Node> rangeStarts;
    private ArrayList<Node> ignoredNodes;
    private HashMap<StructuredDocumentTag, TagEntry> tagEntries;
    private ArrayList<StructuredDocumentTag> orderedTags;
    /**
     * Stays null in full-scan mode, since only the list constructor assigns it.
     */
    private ArrayList<Revision> revisions;
    private boolean fullScan;
    private boolean includeMoves;
    private Node currentNode;
    private MarkerRange moveInfo;

    {
        // The instance initializer runs before either constructor body, so every tracker, copies
        // included, starts from empty lists and an empty map.
        otherNodes = new ArrayList<Node>();
        annotationNodes = new ArrayList<Node>();
        rangeEnds = new ArrayList<Node>();
        fieldNodes = new ArrayList<Node>();
        rangeStarts = new ArrayList<Node>();
        ignoredNodes = new ArrayList<Node>();
        tagEntries = new HashMap<StructuredDocumentTag, TagEntry>();
        orderedTags = new ArrayList<StructuredDocumentTag>();
    }
}
