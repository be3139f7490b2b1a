/*
 * Describes a span of the node tree between two cursors, with optional column limits taken from a
 * column bookmark. The node-based constructors turn inclusion flags into cursor positions, and
 * trimRuns splits runs so both ends fall on run boundaries. remove and accept hand the range to
 * RangeRemover and RangeVisitorRunner, the queries compare the two cursors' nodes, offsets and
 * ancestors, and iterator walks it with NodeIterator.
 */
package tika.words;

import java.util.Iterator;

final class NodeRange2 implements Iterable<Node>
{
    NodeRange2(Node startNode, Node endNode)
    {
        this(startNode, true, endNode, true);
    }

    NodeRange2(Node startNode, boolean startInclusive, Node endNode, boolean endInclusive)
    {
        this(startNode, startInclusive, endNode, endInclusive, null);
    }

    /**
     * An inclusive start sits at the start of startNode and an exclusive one at its end, which
     * skips startNode; an inclusive end sits at the end of endNode and an exclusive one at its
     * start.
     */
    NodeRange2(Node startNode, boolean startInclusive, Node endNode, boolean endInclusive, BookmarkStart hint)
    {
        this(startInclusive
                        ? NodeCursor.create(startNode)
                        : NodeCursor.createAtEnd(startNode),
                endInclusive
                        ? NodeCursor.createAtEnd(endNode)
                        : NodeCursor.create(endNode),
                hint);
    }

    NodeRange2(NodeCursor startPosition, NodeCursor endPosition)
    {
        this(startPosition, endPosition, null);
    }

    private NodeRange2(NodeCursor startPosition, NodeCursor endPosition, BookmarkStart hint)
    {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        columnAncestor = null;
        firstColumn = -1;
        lastColumn = -1;

        // The column limits stay -1 unless the hint is a column bookmark that has an ancestor of
        // type 5.
        if (hint != null && hint.isColumn())
        {
            columnAncestor = hint.getAncestor(5);
            if (columnAncestor != null)
            {
                firstColumn = hint.getFirstColumn();
                lastColumn = hint.getLastColumn();
            }
        }
    }

    /**
     * The start is split first because, when both cursors are on the same run, the end offset is
     * relative to that run and must shift by the cut length; e.g. start 5 and end 8 leave an end
     * offset of 3. Returns what splitBefore produced, or null when the start was not inside a run.
     */
    final Run trimRuns() throws Exception
    {
        Run additionalRun = null;

        if (startPosition.getNode().getNodeType() == 21 && !startPosition.isAtEnd())
        {
            Run run = (Run) startPosition.getNode();
            int startIndex = startPosition.getOffset();

            additionalRun = run.splitBefore(startIndex);
            // The cached length is dropped because the run text just changed.
            startPosition.invalidateLength();
            startPosition.moveToStart();
            if (isOrdered())
            {
                // An end offset of -1 is left as it is.
                if (endPosition.getOffset() != -1)
                {
                    endPosition.setOffset(endPosition.getOffset() - startIndex);
                }
            }
        }

        // Offset 0 already sits on a run boundary, so only a positive offset needs a split.
        if (endPosition.getNode().getNodeType() == 21 && endPosition.getOffset() > 0)
        {
            Run run = (Run) endPosition.getNode();
            run.splitAfter(endPosition.getOffset());
            endPosition.invalidateLength();
            endPosition.moveToEnd();
        }

        return additionalRun;
    }

    final void accept(DocumentVisitor visitor, NodeReplacer visitMode, int options) throws Exception
    {
        RangeVisitorRunner q = new RangeVisitorRunner(this, visitor, visitMode, 1);
        q.visitAll();
    }

    /**
     * Runs are trimmed first so removal covers whole nodes, and the node after the range is
     * captured before removal changes the tree.
     */
    final Node remove() throws Exception
    {
        trimRuns();
        Node moreBeyond = getNodeAtEnd();
        RangeRemover.runRemoval(this, 1, false);
        return moreBeyond;
    }

    /**
     * When the end cursor sits at the start of its node, that node lies outside the range and is
     * returned itself; otherwise it is the next sibling or parent.
     */
    private Node getNodeAtEnd()
    {
        Node endNode = endPosition.getNode();

        if (endPosition.isAtStart())
        {
            return endNode;
        }

        return endNode.getNextSiblingOrParent();
    }

    final boolean sharesParagraph(int options)
    {
        return getCommonAncestor(8) != null;
    }

    /**
     * Returns the shared ancestor of the given type, or null when either end has none or the two
     * differ.
     */
    private CompositeNode getCommonAncestor(int type)
    {
        CompositeNode entity = startPosition.getNode().getAncestor(type);

        if (entity == null)
        {
            return null;
        }

        CompositeNode ancestor = endPosition.getNode().getAncestor(type);

        if (ancestor == null)
        {
            return null;
        }

        if (entity == ancestor)
        {
            return entity;
        }

        return null;
    }

    final boolean inSameSection(int options)
    {
        // Compares the type 2 ancestors of both ends by identity.
        return NodeUtils.getAncestorOfType(startPosition.getNode(), 2) == NodeUtils.getAncestorOfType(endPosition.getNode(), 2);
    }

    @Override
    public final Iterator<Node> iterator()
    {
        return new NodeIterator(this);
    }

    final boolean hasContent()
    {
        return startPosition.isNull() || endPosition.isNull();
    }

    /**
     * True when both cursors are on the same node; trimRuns relies on this to adjust the end
     * offset.
     */
    final boolean isOrdered()
    {

        return startPosition.isSameNode(endPosition);
    }

    final boolean hasMoreAtStart()
    {
        return !startPosition.isAtEnd();
    }

    final boolean hasMoreAtEnd()
    {
        return !endPosition.isAtStart();
    }

    final NodeCursor getStart()
    {
        return startPosition;
    }

    final NodeCursor getEnd()
    {
        return endPosition;
    }

    final boolean hasColumnAncestor()
    {
        return columnAncestor != null;
    }

    final Node getColumnAncestor()
    {
        return columnAncestor;
    }

    final int getFirstColumn()
    {
        return firstColumn;
    }

    final int getLastColumn()
    {
        return lastColumn;
    }

    /**
     * Outside runs the positions are compared directly. Inside a run the range is empty when both
     * ends share the node and the start offset is not before the end (e.g. 4 and 4), or the start
     * cursor is already at the end.
     */
    final boolean isEmpty()
    {
        NodeRange2 q = this;

        if (endPosition.getNode().getNodeType() != 21)
        {
            return startPosition.isSamePosition(endPosition);
        }

        return startPosition.isSameNode(endPosition) && (startPosition.getOffset() >= endPosition.getOffset() || startPosition.isAtEnd());
    }

    /**
     * Shared range whose two ends are the same nullCursor instance.
     */
    static NodeRange2 EMPTY_RANGE;

    static
    {
        NodeCursor emptyPosition = NodeCursor.nullCursor;
        EMPTY_RANGE = new NodeRange2(emptyPosition, emptyPosition);
    }

    private NodeCursor startPosition;
    private NodeCursor endPosition;
    private Node columnAncestor;
    private int firstColumn;
    private int lastColumn;
}
