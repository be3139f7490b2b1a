/*
 * Holds a stretch of the node tree between a start and an end NodeCursor. It can split runs at its
 * edges, remove its content, visit it, iterate its nodes and test shared ancestors. All public
 * constructors turn node and flag pairs into cursors and pass them to the private one, which also
 * reads column bounds when given a column bookmark start. remove calls extractRun first so the
 * edges fall on whole runs, then picks the node to return before NodeRemover runs. Both cursors
 * are mutable and are handed to callers as they are through getStartPosition and getEndPosition.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * A span between two cursors. Built from a column bookmark it also records the column ancestor and
 * column bounds; otherwise these stay null and -1.
 */
final class CursorRange implements Iterable<Node> {
    /**
     * Includes both nodes in full.
     */
    CursorRange(Node startNode, Node endNode) {
        this(startNode, true, endNode, true);
    }

    CursorRange(Node startNode, boolean includeStart, Node endNode, boolean includeEnd) {
        this(startNode, includeStart, endNode, includeEnd, null);
    }

    /**
     * An included start begins at the start node's start, an excluded one at its end. An included
     * end stops at the end node's end, an excluded one at its start.
     */
    CursorRange(Node startNode, boolean includeStart, Node endNode, boolean includeEnd, BookmarkStart bs) {
        this(includeStart ? 
                NodeCursor.startAt(startNode) : 
                NodeCursor.endAt(startNode), includeEnd ? 
                NodeCursor.endAt(endNode) : 
                NodeCursor.startAt(endNode), bs);
    }

    CursorRange(NodeCursor cursor1, NodeCursor cursor2) {
        this(cursor1, cursor2, null);
    }

    private CursorRange(NodeCursor cursor1, NodeCursor cursor2, BookmarkStart bs) {
        this.start = cursor1;
        this.end = cursor2;
        this.columnAncestor = null;
        this.firstColumn = -1;
        this.lastColumn = -1;
        // Column bounds are recorded only for a column bookmark inside a table. Otherwise they
        // stay -1 even when bs is given.
        if (bs != null)
            if (bs.isColumn()) {
                this.columnAncestor = bs.getAncestor(NodeType.TABLE);
                if (this.columnAncestor != null) {
                    this.firstColumn = bs.getFirstColumn();
                    this.lastColumn = bs.getLastColumn();
                }
            } 
    }

    /**
     * Splits runs at the cursor offsets so the range covers whole runs. The piece made at the
     * start cut is returned, and the end run is cut after the end offset.
     */
    final Run extractRun() throws Exception {
        boolean startInRun, endInRun;
        Run right = null;
        // A start already at its run's end needs no cut.
        if ((startInRun = (this.start.getNode().getNodeType() == NodeType.RUN)) && !this.start.isAtEnd()) {
            Run runToSplit = (Run)this.start.getNode();
            int cutPoint = this.start.getOffset();
            right = runToSplit.splitBefore(cutPoint);
            // The cursor's length is invalidated before it moves, because the split changed the
            // run.
            this.start.invalidateLength();
            this.start.moveToStart();
            // With both cursors on one node, the end offset shifts left by the cut, e.g. start 3
            // and end 10 leave the end at 7; an offset of -1 is left alone.
            if (isStartBeforeEnd())
                if (this.end.getOffset() != -1)
                    this.end.setOffset(this.end.getOffset() - cutPoint);  
        } 
        // An end offset of 0 needs no split.
        if ((endInRun = (this.end.getNode().getNodeType() == NodeType.RUN)) && this
          .end.getOffset() > 0) {
            Run runToSplit = (Run)this.end.getNode();
            // The text up to the end offset stays in this run. Moving the end cursor to the run's
            // end then makes it cover exactly the selected text.
            runToSplit.splitAfter(this.end.getOffset());
            this.end.invalidateLength();
            this.end.moveToEnd();
        } 
        return right;
    }

    final void acceptVisitor(DocumentVisitor visitor, NodeMapper context, int want) throws Exception {
        NodeRangeVisitor splitVisitor = new NodeRangeVisitor(this, visitor, context, 1);
        splitVisitor.visitRange();
    }

    /**
     * Returns the node that follows the removed content, or the end node itself when the range
     * stopped at that node's start.
     */
    final Node remove() throws Exception {
        // This must come first, so that partial runs are split and only the selected text is
        // removed.
        extractRun();
        // Taken before NodeRemover runs, while the end node is still linked in.
        Node nextNode = getRemovalNode();
        NodeRemover.execute(this, 1, false);
        return nextNode;
    }

    /**
     * An end at its node's start leaves that node outside the range, so it is what follows;
     * otherwise the next node or the parent does.
     */
    private Node getRemovalNode() {
        Node last = this.end.getNode();
        if (this.end.isAtStart())
            return last;
        return last.getNextOrParent();
    }

    final boolean isInSameParagraph(int nodeType) {
        return (getCommonAncestor(8) != null);
    }

    /**
     * Returns the ancestor of the given type only when both ends share the same one. Null if
     * either end has none.
     */
    private CompositeNode getCommonAncestor(int nodeType) {
        CompositeNode start;
        if ((start = this.start.getNode().getAncestor(nodeType)) == null)
            return null;
        CompositeNode end;
        if ((end = this.end.getNode().getAncestor(nodeType)) == null)
            return null;
        if (start == end)
            return start;
        return null;
    }

    final boolean isSameStory(int startStory) {
        return (NodeUtils.getAncestorOrSelf(this.start.getNode(), NodeType.SECTION) == NodeUtils.getAncestorOrSelf(this.end.getNode(), NodeType.SECTION));
    }

    @Override
    public final Iterator<Node> iterator() {
        // Each call builds a new RangeNodeIterator over this range.
        return new RangeNodeIterator(this);
    }

    final boolean hasContent() {
        if (!this.start.isNullNode() && !this.end.isNullNode())
            return false; 
        return true;
    }

    final boolean isStartBeforeEnd() {
        return this.start.isSameNode(this.end);
    }

    final boolean isStartBeforeRunEnd() {
        if (!this.start.isAtEnd())
            return true; 
        return false;
    }

    final boolean isEndAfterRunStart() {
        if (!this.end.isAtStart())
            return true; 
        return false;
    }

    final NodeCursor getStartPosition() {
        return this.start;
    }

    final NodeCursor getEndPosition() {
        return this.end;
    }

    final boolean hasColumnAncestor() {
        if (this.columnAncestor != null)
            return true; 
        return false;
    }

    final Node getColumnAncestor() {
        return this.columnAncestor;
    }

    final int getFirstColumn() {
        return this.firstColumn;
    }

    final int getLastColumn() {
        return this.lastColumn;
    }

    /**
     * For runs, empty means both cursors are on one run and the start is at or past the end
     * offset, or at the run's end. Other nodes compare positions.
     */
    final boolean isEmpty() {
        if (this.end.getNode().getNodeType() != NodeType.RUN)
            return this.start.isSamePosition(this.end); 
        if (this.start.isSameNode(this.end) && (this.start
          .getOffset() >= this.end.getOffset() || this.start
          .isAtEnd()))
            return true; 
        return false;
    }

    /**
     * Both ends are NULL_CURSOR.
     */
    static CursorRange EMPTY = new CursorRange(NodeCursor.NULL_CURSOR, NodeCursor.NULL_CURSOR);

    /**
     * extractRun changes this cursor in place, and any caller holding it from getStartPosition
     * sees the change.
     */
    private NodeCursor start;

    private NodeCursor end;

    /**
     * Table ancestor of a column bookmark, or null. hasColumnAncestor tests it.
     */
    private Node columnAncestor;

    /**
     * Stays -1 unless columnAncestor was set.
     */
    private int firstColumn;

    private int lastColumn;
}
