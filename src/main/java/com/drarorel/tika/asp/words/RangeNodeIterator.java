/*
 * Walks the nodes a CursorRange covers by moving a NodeCursor from the range start, and can clone
 * each node trimmed to the range. search moves the cursor and reports whether it found a node, and
 * getCurrentNode reads that node. nextNode and filterNode turn the node into an output node: they
 * cut runs at the range ends and drop children outside the selected columns. The cursor is the
 * only changing state. It is null until the first search and after reset. While it moves,
 * setIndent may replace it, because the iterator passes itself to the cursor as the move listener.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Walks the nodes of a CursorRange. When the range has a column ancestor, only nodes inside the
 * selected columns count.
 */
class RangeNodeIterator implements IndentSetter, Iterator
{
    RangeNodeIterator(CursorRange fieldRange) {
        this(fieldRange, false);
    }
    
    protected RangeNodeIterator(CursorRange fieldRange, boolean ignoreAncestors) {
        this.fieldRange = fieldRange;
        // With ignoreAncestors set, search accepts any node the cursor reaches, but filterNode
        // still checks columns through cloneFiltered.
        this.ignoreAncestors = ignoreAncestors;
    }

    final boolean findNext() {
        // findNext always moves forward and in first-call mode, so repeated calls step to distinct
        // nodes.
        return search(true, true);
    }

    final boolean findNextFrom(boolean forward) {
        return search(forward, true);
    }

    /**
     * The first call starts from the range start, and that start node is returned as is when it
     * qualifies. With isFirstCall set, the cursor keeps moving past end positions and the node
     * just left, so each call yields a different node. Nodes outside the columns are skipped.
     */
    final boolean search(boolean forward, boolean isFirstCall) {
        // When either check fails, the search ends with no node and no cursor is created.
        if (!this.fieldRange.hasContent() && !this.fieldRange.isEmpty()) {
            if (cursor == null) {
                // The cursor is a copy, so moving it never changes the range's start position.
                cursor = fieldRange.getStartPosition().copy();

                // If the start node does not qualify, the loop below moves on from it.
                if (fieldRange.isStartBeforeRunEnd() && isCurrentInRange()) {
                    return true;
                }
            }

            // Checked before any move, so a cursor the previous call left at the range end stops
            // there instead of walking past it.
            if (isOutOfScope(true)) {
                return false;
            }

            for (;;) {
                // The node is remembered so the inner loop can step over further positions inside
                // that same node.
                Node previousNode = getCurrentNode();

                do {
                    // The iterator passes itself as the listener, so the move may call setIndent,
                    // which can replace the cursor in the middle of the move.
                    if (!cursor.moveWithListener(null, true, forward, true, !isFirstCall, true, this)) {
                        return false;
                    }

                    // isFirstCall doubles as the direction flag of the scope check here, while the
                    // check before the loop always passes true.
                    if (isOutOfScope(isFirstCall)) {
                        return false;
                    }
                }
                while (isFirstCall && (cursor.isAtEnd() || getCurrentNode() == previousNode));

                // A node outside the columns sends the loop back to move again; the walk ends only
                // at the range end or when the cursor cannot move.
                if (isCurrentInRange()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only true while the cursor is on the range's end node.
     */
    private boolean isOutOfScope(boolean forward) {
        // In a range that starts and ends on the same node, isAtStart is true, so the first test
        // is skipped and that one node can still be reached.
        return (isAtEnd() && (
                (!isAtStart() && !fieldRange.isEndAfterRunStart()) ||
                (cursor.isAtEnd() && forward) ||
                (!forward && cursor.isSamePosition(fieldRange.getEndPosition()))
            )
        );
    }

    private boolean isCurrentInRange() {
        // ignoreAncestors bypasses only this check; isNodeInScope itself does not change.
        return ignoreAncestors || isCurrentMatch();
    }

    protected final boolean isCurrentMatch() {
        return isNodeInScope(getCurrentNode());
    }

    /**
     * Climbs via getAncestor(5) to the child just under the column ancestor, then compares that
     * entry's index with firstColumn..lastColumn inclusive. An end marker is replaced by its
     * previous sibling and the upper bound drops by one. Example: columns 1..3 seen from an end
     * marker allow 1..2.
     */
    protected final boolean isNodeInScope(Node node) {
        // Without a column ancestor every node counts, and so does the column ancestor itself.
        if (!fieldRange.hasColumnAncestor() || node == fieldRange.getColumnAncestor()) {
            return true;
        }

        Node parent = node;

        for (;;)
        {
            // Each pass climbs to the next enclosing table. Running out of tables before meeting
            // the column ancestor means the node lies outside it.
            Node ancestor = parent.getAncestor(NodeType.TABLE);

            if (ancestor == null) {
                return false;
            }

            if (ancestor == fieldRange.getColumnAncestor()) {
                break;
            }

            parent = ancestor;
        }

        // After the loop, parent is either the original node or the nested table whose nearest
        // enclosing table is the column ancestor.
        Node cellNode;

        // At layout level 4 no column index is used: every node counts except an end marker.
        if (parent.getLayoutLevel() == 4) {
            return !NodeChecks.isEndMarker(parent);
        }

        if (parent.getLayoutLevel() == 5) {
            cellNode = parent;
        } else {
            // Nodes at other levels are judged by their enclosing cell; a node with none is
            // outside.
            cellNode = parent.getAncestor(NodeType.CELL);
        }

        if (cellNode == null) {
            return false;
        }

        // Nested level-5 nodes are climbed so the index is taken at the outermost one.
        while (cellNode.getParentNode().getLayoutLevel() == 5) {
            cellNode = cellNode.getParentNode();
        }

        boolean isEndCell = NodeChecks.isEndMarker(cellNode);
        if (isEndCell) {
            // The previous significant sibling stands in for the end marker; without one, the node
            // is outside.
            cellNode = cellNode.getPreviousNonMarkupSibling();

            if (cellNode == null) {
                return false;
            }
        }

        // Example: with firstColumn 1 and lastColumn 3, a cell at index 3 counts, but an end
        // marker whose previous sibling is at index 3 does not.
        int cellColumn = fieldRange.getLastColumn() - (isEndCell ? 1 : 0);
        int cellIndex = cellNode.getParentNode().indexOfSignificantChild(cellNode, true);

        return cellIndex >= fieldRange.getFirstColumn() && cellIndex <= cellColumn;
    }

    /**
     * Children of these nodes are checked against the columns when cloned; children of other nodes
     * are not.
     */
    private boolean isPartOfScope(Node node) {
        // Without a column ancestor, no node qualifies here, so cloneFiltered copies children
        // without any column check.
        if (!fieldRange.hasColumnAncestor()) {
            return false;
        }

        Node columnAncestor = fieldRange.getColumnAncestor();

        // Apart from the ancestor itself, only cells that are not end markers and whose outer
        // parent is the column ancestor qualify.
        return node == columnAncestor || (
            node.getNodeType() == NodeType.CELL &&
            !NodeChecks.isEndMarker(node) &&
            node.getOuterParentNode() == columnAncestor
        );
    }

    final Node nextNode(NodeMapper mapper, int mode) throws Exception {
        // In mode 0 the current node is cloned with its filtered children. In mode 1 a non-run
        // node comes back unchanged, and a run is cloned without children.
        boolean acceptsRunStart = acceptsRunStart(mode);
        boolean acceptsRunEnd = acceptsRunEnd(mode);

        return filterNode(getCurrentNode(), mapper, null, acceptsRunStart, acceptsRunEnd);
    }

    protected final Node filterNode(Node node, NodeMapper mapper, NodePairListener copyOptions,
            boolean acceptsRunStart, boolean acceptsRunEnd) throws Exception {

        // A node outside the columns, or an excluded node, gives null, and the mapper is then not
        // called.
        Node outputNode = cloneFiltered(node, copyOptions, acceptsRunStart, acceptsRunEnd, true);
        if (outputNode == null) {
            return null;
        }

        // Type 21 is cast to Run; its text is cut to the range. Example: "abcdef" with start
        // offset 2 and end offset 5 gives cloneSubstring(2, 3). A run that is already inside the
        // range is kept whole.
        if (node.getNodeType() == NodeType.RUN) {
            NodeCursor rangeStart = fieldRange.getStartPosition();
            NodeCursor rangeEnd = fieldRange.getEndPosition();
            Run run = (Run)outputNode;

            int runStart = 0;
            int runEnd = run.getText().length();

            if (isAtStart()) {
                runStart = rangeStart.getOffset();
            }

            if (isAtEnd()) {
                // When the range end position is at its end, the run is kept up to its last
                // character instead of being cut at the offset.
                runEnd = rangeEnd.isAtEnd() ? runEnd : rangeEnd.getOffset();
            }

            int runLength = runEnd - runStart;
            if (runLength < run.getText().length()) {
                // When acceptsRunStart is false, outputNode is the original run rather than a
                // clone, and true is passed as the last argument.
                outputNode = run.cloneSubstring(runStart, runLength, !acceptsRunStart);
            }
        }

        if (mapper != null) {
            // The mapper gets the source node and the output node, and whatever it returns is what
            // the caller receives.
            outputNode = mapper.mapNode(node, outputNode, acceptsRunEnd, copyOptions);
        }

        return outputNode;
    }

    private Node cloneFiltered(Node node, NodePairListener copyOptions,
            boolean acceptsRunStart, boolean acceptsRunEnd, boolean parentInScope) {

        // parentInScope is true for the top node and for children of the column ancestor or its
        // cells, so deeper nodes are not checked again.
        if (parentInScope && !isNodeInScope(node)) {
            return null;
        }

        if (isExcluded(node)) {
            return null;
        }

        // Without acceptsRunStart the node itself is returned, not a clone.
        if (!acceptsRunStart) {
            return node;
        }

        Node result = node.deepCloneWith(false, copyOptions);

        // Children are only added when acceptsRunEnd is set. Each child goes through the same
        // filtering, and rejected children are dropped.
        if (acceptsRunEnd && node.isComposite()) {
            CompositeNode original = (CompositeNode) node;
            CompositeNode composite = (CompositeNode) result;
            boolean inScope = isPartOfScope(node);

            for (Node child = original.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Children are filtered with both flags true, so every accepted descendant is
                // cloned with its own children in turn; mode 1 limits only the top node.
                Node filteredChild = cloneFiltered(child, copyOptions, true, true, inScope);
                if (filteredChild != null) {
                    composite.appendNode(filteredChild);
                }
            }
        }

        return result;
    }

    protected boolean isExcluded(Node node) {
        // Subclasses override this to drop nodes; dropping a composite node drops its whole
        // subtree from the clone.
        return false;
    }

    /**
     * Mode 0 accepts every node, mode 1 only type 21. Any other mode throws.
     */
    private boolean acceptsRunStart(int mode) {
        switch (mode) {
        case 0: return true;
        case 1: return getCurrentNode().getNodeType() == NodeType.RUN;
        }
        // An unknown mode throws here before acceptsRunEnd is reached, and acceptsRunEnd rejects
        // it the same way.
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: behavior");
    }

    private static boolean acceptsRunEnd(int mode) {
        switch (mode) {
        case 0: return true;
        case 1: return false;
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: behavior");
    }

    protected void onMove(int cursorPosition) {
    }

    protected static Node toElementNode(Node node) {
        // A null node stays null.
        if (node == null) {
            return null;
        }

        if (node.getNodeType() != NodeType.BODY) {
            return node;
        }

        // A body maps to its parent; every other node is returned unchanged.
        return node.getParentNode();
    }

    protected static Node firstContentNode(Node node) {
        if (node == null) {
            return null;
        }

        try {
            switch (node.getNodeType()) {
            case NodeType.BODY:
                // A body gives its first child. A header or footer gives the first child of its
                // section's body, or null when the section has no body.
                return ((Body)node).getFirstChild();
            case NodeType.HEADER_FOOTER:
                Body body = ((Section)node.getParentNode()).getBody();
                return body != null ? body.getFirstChild() : null;
            default:
                return node;
            }
        } catch (Exception e) {
            // Checked exceptions from the node calls are rethrown unchecked, so setIndent, which
            // declares none, can call this method.
            throw new RuntimeException(e);
        }
    }

    /**
     * Advances the walker; next() only returns the current node, so every hasNext call moves the
     * cursor.
     */
    @Override
    public boolean hasNext() {
        // Calling next twice without hasNext returns the same node, while calling hasNext twice
        // skips one node.
        return findNext();
    }

    /**
     * A null cursor makes the next search restart from the range start.
     */
    public final void reset() {
        // The current node is forgotten as well, so getCurrentNode returns null until the next
        // search.
        cursor = null;
    }

    @Override
    public final void setIndent(int cursorPosition) {
        Node node;

        // 4 moves to the end of the parent of a type-3 node, 5 to the first content node. onMove
        // runs for every value, including those that are not handled here.
        switch (cursorPosition) {
            case 4:
                node = toElementNode(getCurrentNode());
                // The cursor is replaced only when the mapping gives a different node, so for a
                // non-body node the cursor stays where it is.
                if (node != getCurrentNode()) {
                    cursor = NodeCursor.endAt(node);
                }
                break;
            case 5:
                node = firstContentNode(getCurrentNode());
                // Only a body or a header or footer maps to a different node, so only those move
                // the cursor here.
                if (node != getCurrentNode()) {
                    cursor = NodeCursor.startAt(node);
                }
                break;
            default:
                break;
        }

        // onMove runs after any cursor change, so a subclass sees the new position.
        onMove(cursorPosition);
    }

    private boolean isAtStart() {
        // These compare nodes, not offsets, so every position inside the start or end node counts.
        return fieldRange.getStartPosition().isSameNode(cursor);
    }

    private boolean isAtEnd() {
        return fieldRange.getEndPosition().isSameNode(cursor);
    }

    final CursorRange getRange() {
        return fieldRange;
    }

    final Node getCurrentNode() {
        // Null before the first search and after reset.
        return cursor != null ? cursor.getNode() : null;
    }

    final NodeCursor getCursor() {
        return cursor;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return getCurrentNode();
    }

    private CursorRange fieldRange;
    private boolean ignoreAncestors;
    private NodeCursor cursor;
}
