/*
 * Builds and holds the document's revision groups, each a run of nodes that share one revision.
 * The constructor walks the node tree several times, once per revision kind, and every pass
 * appends to the shared groups list, so the list is ordered by pass first and by document position
 * only within a pass. Each walk uses getFirstLeaf and getNextNode to visit a composite node after
 * its children. Each grouping method returns the node where its walk should resume.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a collection of revision groups
 */
public final class RevisionGroupCollection implements Iterable<RevisionGroup>
{
    /**
     * Gets revision by index.
     */
    public final RevisionGroup get(int index)
    {
        // Goes straight to the list, so an index outside 0 to getCount() - 1 throws
        // IndexOutOfBoundsException.
        return groups.get(index);
    }

    /**
     * Gets the number of revision groups in the document.
     */
    public final int getCount()
    {
        return groups.size();
    }

    /**
     * Returns an enumerator that iterates through revisions.
     *
     * @return An <see cref="Iterator{RevisionGroup}"/> object that can be used to iterate through the revisions.
     */
    @Override
    public final Iterator<RevisionGroup> iterator()
    {
        // Yields groups in the order the constructor's passes added them, not in strict document
        // order.
        return groups.iterator();
    }

    /**
     * Initializes object by finding revisions.
     */
    RevisionGroupCollection(DocumentBase doc)
    {
        // Order matters only for the order of the resulting groups: delete revisions, then insert
        // revisions, moves, marker and paragraph-break run properties, paragraph properties,
        // section properties, and finally tables.
        collectRevisions(doc, 1);
        collectRevisions(doc, 0);
        collectMoveRanges(doc);
        collectRunProperties(doc, 21);
        collectRunProperties(doc, 8);
        collectRunProperties(doc, 2);
        collectTableRevisions(doc);
    }

    /**
     * With changeType 1 it gathers delete revisions; any other value gathers insert revisions, as
     * getRevisionOf decides.
     */
    private void collectRevisions(DocumentBase doc, int changeType)
    {
        Node node = getFirstLeaf(doc);

        while (node != null)
        {
            RevisionTrackable trackable = NodeUtils.tryCast(node, RevisionTrackable.class);
            if (trackable != null)
            {
                InsertDeleteRevision revision = getRevisionOf(trackable, changeType);
                // groupChangeRevisions returns the first node it did not absorb, so that node is
                // examined again here and may start a group of its own.
                node = revision != null ? groupChangeRevisions(node, revision) : getNextNode(node);
            }
            else
                node = getNextNode(node);
        }
    }

    private void collectMoveRanges(DocumentBase doc)
    {
        Node node = getFirstLeaf(doc);

        while (node != null)
        {
            // Start of a move-from or move-to range.
            if (node.getNodeType() == NodeType.MOVE_FROM_RANGE_START || node.getNodeType() == NodeType.MOVE_TO_RANGE_START)
                node = groupMoveRange((RangeMarkerNode)node);
            else
                node = getNextNode(node);
        }
    }

    private void collectRunProperties(DocumentBase doc, int runSegmentType)
    {
        Node node = getFirstLeaf(doc);

        while (node != null)
        {
            // Segment type 21 reads marker run properties or paragraph-break run properties, 8
            // reads paragraph properties, and 2 reads section properties; any other node yields
            // null and is stepped over.
            WordAttrCollection property = getPropertyCollection(node, runSegmentType);

            node = property != null && property.hasAttrCollection()
                    ? groupFormatRevisions(node, property.getAttrCollection(), runSegmentType)
                    : getNextNode(node);
        }
    }

    private void collectTableRevisions(DocumentBase doc)
    {
        for (Object obj : doc.getChildNodes(NodeType.TABLE, true))
        {
            Table table = (Table)obj;
            // Tables for which findTableRevision finds nothing get no group; otherwise the table
            // alone forms a group.
            RevisionInfo revision = findTableRevision(table);
            if (revision != null)
            {
                ArrayList<Node> nodes = new ArrayList<>();
                NodeUtils.add(nodes, table);

                RevisionGroup group = new RevisionGroup(nodes, revision);
                NodeUtils.add(groups, group);
            }
        }
    }

    /**
     * Returns the first revision found, checking each row's own properties before its cells, row
     * by row; null if none has one.
     */
    private static RevisionInfo findTableRevision(Table table)
    {
        for (Object obj : table.getRows())
        {
            Row row = (Row)obj;
            if (row.getRowProperties().getAttrCollection() != null)
                return row.getRowProperties().getAttrCollection();

            for (Object obj1 : row.getCells())
            {
                Cell cell = (Cell)obj1;
                if (cell.getCellAttributes().getAttrCollection() != null)
                    return cell.getCellAttributes().getAttrCollection();
            }
        }

        return null;
    }

    private static WordAttrCollection getPropertyCollection(Node node, int runSegmentType)
    {
        switch (runSegmentType)
        {
            case 21:
                MarkerNode marker = NodeUtils.tryCast(node, MarkerNode.class);
                if (marker != null)
                    return marker.getRunPr_IInline();

                if (node.getNodeType() == NodeType.PARAGRAPH)
                    return ((Paragraph) node).getParagraphBreakRunProperties();

                return null;

            case 8:
                if (node.getNodeType() == NodeType.PARAGRAPH)
                    return ((Paragraph) node).getParagraphProperties();

                return null;

            case 2:
                if (node.getNodeType() == NodeType.SECTION)
                    return ((Section) node).getSectionProperties();

                return null;

            default:
                // Reached only by a segment type other than 21, 8 or 2, which the constructor
                // never passes.
                throw new IllegalStateException();
        }
    }

    /**
     * Collects consecutive trackable nodes with the same change type and author; nodes that are
     * not trackable are passed over but not added to the group.
     */
    private Node groupChangeRevisions(Node firstNode, InsertDeleteRevision changeRevision)
    {
        ArrayList<Node> nodes = new ArrayList<>();
        boolean afterRow = false;
        boolean afterMarker = false;

        Node node = firstNode;
        for (; node != null; node = getNextNode(node))
        {
            RevisionTrackable trackable = NodeUtils.tryCast(node, RevisionTrackable.class);
            if (trackable == null)
                continue;

            boolean isSameRevision = false;

            InsertDeleteRevision currRevision = getRevisionOf(trackable, changeRevision.getType());
            if (currRevision != null && haveSameRevision(currRevision, changeRevision))
                isSameRevision = true;

            // A node with another revision ends the group, unless a marker node came right after the last row.
            if (!isSameRevision && !afterMarker)
                break;

            // Row node.
            if (node.getNodeType() == NodeType.ROW)
            {
                afterRow = true;
                afterMarker = false;
            }
            else if (afterRow)
            {
                afterRow = false;
                afterMarker = node instanceof MarkerNode;
            }

            NodeUtils.add(nodes, node);
        }

        RevisionGroup changeGroup = new RevisionGroup(nodes, changeRevision);
        NodeUtils.add(groups, changeGroup);

        // This is the first node that did not match, or null at the end of the walk; the caller
        // resumes from it.
        return node;
    }

    // format revision
    private Node groupFormatRevisions(Node firstNode, RevisionInfo formatRevision, int runSegmentType)
    {
        ArrayList<Node> nodes = new ArrayList<>();

        Node node = firstNode;
        for (; node != null; node = getNextNode(node))
        {
            WordAttrCollection property = getPropertyCollection(node, runSegmentType);
            if (property == null)
                continue;

            // A node of the right kind that has no revision, or has a different format, ends the
            // group and is returned for the caller to recheck.
            if (!property.hasAttrCollection() || !haveSameFormat(formatRevision, property.getAttrCollection()))
                break;

            NodeUtils.add(nodes, node);
        }

        // The first node is always in the list, because it carried the revision that started the
        // group. Type 8 only yields paragraph properties, so the cast holds.
        if (runSegmentType == 8 && formatRevision.getRevisionProps().containsKey(1120))
            formatRevision = new RevisionInfo(createParagraphFormat((Paragraph) nodes.get(0)),
                    formatRevision.getAuthor(), formatRevision.getDateTime());

        RevisionGroup formatGroup = new RevisionGroup(nodes, formatRevision);
        NodeUtils.add(groups, formatGroup);

        return node;
    }

    // move range
    private Node groupMoveRange(RangeMarkerNode rangeStart)
    {
        ArrayList<Node> nodes = new ArrayList<>();
        // The end marker must have this type and the same id as the start; markers from other
        // ranges do not stop the walk.
        int rangeEndType = rangeStart.getNodeType() == NodeType.MOVE_FROM_RANGE_START
                ? 14
                : 16;
        Node currNode = getNextNode(rangeStart);
        for (; currNode != null; currNode = getNextNode(currNode))
        {
            // Reached the end, stop processing.
            if (currNode.getNodeType() == rangeEndType && ((RangeMarkerNode) currNode).getId() == rangeStart.getId())
                break;

            boolean read = false;
            if (currNode instanceof MoveRangeElement)
            {
                MoveRangeElement moveRangeContent = NodeUtils.tryCast(currNode, MoveRangeElement.class);
                // A moved paragraph has no revisions but is still valid here.
                read = moveRangeContent.getMoveFromRevision() != null
                        || moveRangeContent.getMoveToRevision() != null
                        || currNode instanceof Paragraph;
            }

            // Paragraphs inside a range are taken even without a move revision; other nodes need a
            // move, insert or delete revision.
            if (!read && currNode instanceof RevisionTrackable)
            {
                RevisionTrackable currNodeContent = NodeUtils.tryCast(currNode, RevisionTrackable.class);
                read = currNodeContent.getDeleteRevision() != null
                        || currNodeContent.getInsertRevision() != null;
            }

            if (read) NodeUtils.add(nodes, currNode);
        }

        // A range with no matching end, or with nothing to record, adds no group, and the walk
        // resumes just after the start marker.
        if (currNode == null || nodes.size() <= 0)
            return getNextNode(rangeStart);

        // Type 0 for a move-from start and 1 for a move-to start, taking the author and date from
        // the start marker.
        MoveRevision moveRevision = new MoveRevision(rangeStart.getNodeType() == NodeType.MOVE_FROM_RANGE_START
                ? 0
                : 1, rangeStart.getAuthor(), rangeStart.getRevisionState());
        NodeUtils.add(groups, new RevisionGroup(nodes, moveRevision, rangeStart.getName()));

        // Continue iteration after the end of the region.
        return getNextNode(currNode);
    }

    private static InsertDeleteRevision getRevisionOf(RevisionTrackable trackable, int revType)
    {
        InsertDeleteRevision revision = revType == 1
                ? trackable.getDeleteRevision()
                : trackable.getInsertRevision();

        // A cell with no revision of its own takes its parent row's revision; a row is not a Cell,
        // so this recursion goes at most one level deep.
        if (revision == null && trackable instanceof Cell)
            revision = getRevisionOf(((Cell)trackable).getParentRow(), revType);

        return revision;
    }

    /**
     * Creates an object representing the properties of the paragraph.
     */
    private static ParagraphAttrCollection createParagraphFormat(Paragraph para)
    {
        // The collection built with 0 is merged with the one built with 128, and the one built
        // with 18 with the one built with 146; the first pair is then merged into the second.
        ParagraphAttrCollection paraProps = para.buildParaProps(0);

        paraProps.mergeFrom(para.buildParaProps(128));

        ParagraphAttrCollection textProps = para.buildParaProps(18);

        textProps.mergeFrom(para.buildParaProps(146));

        textProps.mergeFrom(paraProps);

        // Only when there is no list is a zero left or right indent dropped, so an explicit zero
        // stays in list paragraphs.
        if (textProps.hasNoList())
        {
            if (textProps.getLeftIndent() == 0)
                textProps.remove(1160);

            if (textProps.getRightIndent() == 0)
                textProps.remove(1170);
        }

        return textProps;
    }

    /**
     * Besides the author, every property except those in comparedFormatIds must be equal. For the
     * ids in formatIds only presence must agree: if one side has 810 with value 5 and the other
     * has 810 with 7, they still match. Ids 30, 40 and 1580 are ignored entirely.
     */
    private static boolean haveSameFormat(RevisionInfo rev1, RevisionInfo rev2)
    {
        if (!MessageFormatter.areEqual(rev1.getAuthor(), rev2.getAuthor()))
            return false;

        if (!rev1.getRevisionProps().equalsExcept(rev2.getRevisionProps(), comparedFormatIds))
            return false;

        for (int id : formatIds)
        {
            if (rev1.getRevisionProps().containsKey(id) != rev2.getRevisionProps().containsKey(id))
                return false;
        }

        return true;
    }

    private static boolean haveSameRevision(InsertDeleteRevision rev1, InsertDeleteRevision rev2)
    {
        return rev1.getType() == rev2.getType()
                && MessageFormatter.areEqual(rev1.getAuthor(), rev2.getAuthor());
    }

    /**
     * Gives the next sibling that isSkippable does not reject, descending into it to its first
     * leaf. When no sibling is left it returns the parent, which is how composites are visited
     * after their children and how the walk ends with null.
     */
    private static Node getNextNode(Node node)
    {
        Node nextSibling = node.getNextSibling();
        while (nextSibling != null && isSkippable(nextSibling))
            nextSibling = nextSibling.getNextSibling();

        if (nextSibling == null)
            return node.getParentNode();

        return nextSibling.isComposite()
                ? getFirstLeaf(nextSibling)
                : nextSibling;
    }

    // Node types that are skipped when walking the document.
    private static boolean isSkippable(Node node)
    {
        switch (node.getNodeType())
        {
            case NodeType.BOOKMARK_START:
            case NodeType.BOOKMARK_END:
            case NodeType.COMMENT:
            case NodeType.COMMENT_RANGE_START:
            case NodeType.COMMENT_RANGE_END:
                return true;
            default:
                return false;
        }
    }

    private static Node getFirstLeaf(Node node)
    {
        // A composite with no children is returned itself, so empty containers are visited like
        // leaves. isSkippable is not applied on the way down.
        while (node.isComposite() && ((CompositeNode) node).hasChildNodes())
            node = ((CompositeNode) node).getFirstChild();

        return node;
    }

    private ArrayList<RevisionGroup> groups = new ArrayList<RevisionGroup>();

    /**
     * Ids whose presence must match on both sides in haveSameFormat, although their values may
     * differ.
     */
    private static int[] formatIds = { 810, 815, 820, 825, 830, 835, 840 };

    private static int[] comparedFormatIds = { 30, 40, 810, 815, 820, 825, 830, 835, 840, 1580 };
}
