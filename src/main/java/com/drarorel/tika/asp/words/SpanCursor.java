/*
 * Walks character positions over a run of sibling document nodes bounded by start and end, passing
 * over nodes that are not renderable. The current node and index live in one NodePosition, which a
 * read-only view exposes to callers. A null position means the cursor is unset, and the first
 * movePrevious or moveNext from that state jumps to the end or the start. Moves inside a node
 * change the index. At a node's first or last index they hop to the nearest renderable sibling,
 * with start or end as the border. The static find helpers share the same sibling walk.
 */
package com.drarorel.tika.asp.words;

final class SpanCursor {
    /**
     * First node of the span; it is also the border when walking backwards.
     */
    private DocumentNode start;

    /**
     * Last node of the span. When it is null, seekToEnd and isSameNode use the last cell of
     * start's line box instead.
     */
    private DocumentNode end;

    private NodePosition position;

    /**
     * Created once over position, so it reflects every later move of this cursor.
     */
    private NodePosition readOnlyPosition;

    SpanCursor(DocumentNode left, DocumentNode right) throws Exception {
        position = new NodePosition();
        start = left;
        end = right;
        readOnlyPosition = NodePosition.createReadOnlyView(position);
    }

    /**
     * Copies the bounds and the current node and index into this cursor's own new NodePosition, so
     * moving one cursor does not move the other.
     */
    SpanCursor(SpanCursor cursor) throws Exception {
        this(cursor.start, cursor.end);
        position.setNodeAndIndex(cursor.getCurrentNode(), cursor.position.getIndex());
    }

    /**
     * Returns false without moving when the cursor is at the start of the span. Stepping back from
     * index 0 lands at the end of the previous renderable sibling, searching no further than
     * start.
     */
    final boolean movePrevious() throws Exception {
        if (position.isNull()) return seekToEnd();
        if (isStartOfNodes()) return false;
        if (position.getIndex() == 0) {
            position.setNodeAtEnd(findNode(((DocumentNode)
                    getCurrentNode().getPrevSibling()), start, false, true));
            getCurrentNode();
        } else {
            position.setNodeAndIndex(position.getNode(), position.getIndex() - 1);
        }
        return true;
    }

    /**
     * Mirror of movePrevious: past the last index it moves to index 0 of the next renderable
     * sibling, searching no further than end.
     */
    public final boolean moveNext() throws Exception {
        DocumentNode node;
        if (position.isNull()) return seekToStart();
        if (isEndOfNodes()) return false;
        if (position.isAtLastIndex()) {
            node = findNode(((DocumentNode) getCurrentNode().getNextSibling()), end, true, true);
            position.setNodeAtStart(node);
        } else {
            position.setNodeAndIndex(position.getNode(), position.getIndex() + 1);
        }
        return true;
    }

    /**
     * Places the cursor at the start of the first renderable node from start, looking no further
     * than end. The result is always true.
     */
    final boolean seekToStart() throws Exception {
        DocumentNode node = findNode(start, end, true, true);
        position.setNodeAtStart(node);
        return true;
    }

    private boolean seekToEnd() throws Exception {
        if (end == null && ((LineNode) start.getContainer()) != null)
            ((LineNode) start.getContainer()).getParentNode();
        // With no end, the backward search starts from the last cell of start's line box.
        DocumentNode boundaryNode = (end == null) ? start.getLineBox().getLastCell() : end;
        position.setNodeAtEnd(findNode(boundaryNode, start, false, true));
        return true;
    }

    /**
     * Lands at the start of the found node, whereas seekForwardTo lands at its end.
     */
    final boolean seekForwardFrom(DocumentNode node) throws Exception {
        node = findNode(node, end, true, true);
        position.setNodeAtStart(node);
        return true;
    }

    /**
     * Unlike moveNext, this skips the rest of the current node. When the current node is end, or
     * no renderable node follows before end, the position is reset, the cursor becomes unset and
     * the result is false.
     */
    final boolean advanceToNextNode() throws Exception {
        if (position.isNull())
            return false;
        DocumentNode next = (getCurrentNode() != end) ? findNode((DocumentNode) getCurrentNode().getNextSibling(), end, true, true) : null;
        boolean moved = (next != null);
        if (moved) {
            position.setNodeAtStart(next);
        } else {
            position.reset();
        }
        return moved;
    }

    final boolean seekForwardTo(DocumentNode node) throws Exception {
        node = findNode(node, end, true, true);
        position.setNodeAtEnd(node);
        return true;
    }

    /**
     * Moves to the start of the first renderable node from node, then steps index times with
     * moveNext, which may cross into later nodes. Example: index 3 on a node whose last index is 1
     * goes to 1, then to the next node's 0, then to its 1. It stops early and returns false if the
     * span ends.
     */
    final boolean seekTo(DocumentNode node, int index) throws Exception {
        boolean moved = seekForwardFrom(node);
        for (int i = 0; moved && i < index; i++)
            moved = moveNext();
        return moved;
    }

    final boolean seekToPosition(NodePosition piecePosition) throws Exception {
        return seekTo(piecePosition.getNode(), piecePosition.getIndex());
    }

    /**
     * True only at the last index with no renderable node left in the span: there is no next
     * sibling, the current node is end, or the search toward end finds nothing. Throws
     * IllegalStateException when the cursor is unset.
     */
    final boolean isEndOfNodes() throws Exception {
        checkSpan();
        if (!position.isAtLastIndex())
            return false;
        if (((DocumentNode) getCurrentNode().getNextSibling()) == null)
            return true;
        if (end == getCurrentNode())
            return true;
        return (findNode(((DocumentNode) getCurrentNode().getNextSibling()), end, true, true) == null);
    }

    /**
     * Mirror of isEndOfNodes at index 0, looking backwards toward start.
     */
    final boolean isStartOfNodes() throws Exception {
        checkSpan();
        if (position.getIndex() != 0)
            return false;
        if (((DocumentNode) getCurrentNode().getPrevSibling()) == null)
            return true;
        if (start == getCurrentNode())
            return true;
        return (findNode(((DocumentNode) getCurrentNode().getPrevSibling()), start, false, true) == null);
    }

    private void checkSpan() {
        if (position.isNull())
            throw new IllegalStateException("Current span is not set.");
    }

    final DocumentNode getCurrentNode() throws Exception {
        position.getNode().getContext();
        position.getNode().getNodeKind();
        position.getNode().isFieldHidden();
        return position.getNode();
    }

    final int getIndex() {
        return position.getIndex();
    }

    final NodePosition getReadOnlyPosition() {
        return readOnlyPosition;
    }

    /**
     * Throws IllegalStateException when unset. getIndex and isAtChunkEnd make no such check.
     */
    final char getCharacter() throws Exception {
        checkSpan();
        return position.getCharacter();
    }

    final boolean isAtChunkEnd() throws Exception {
        return position.isAtLastIndex();
    }

    final boolean isSameNode() throws Exception {
        // The result is FieldMatcher.precedes applied to the span's last node and the current
        // node.
        DocumentNode boundaryNode = (end == null) ? start.getLineBox().getLastCell() : end;
        return FieldMatcher.precedes(boundaryNode, getCurrentNode());
    }

    final boolean isUnset() {
        return position.isNull();
    }

    /**
     * The static helpers pass advance as false, so they never change alignments. With a null
     * boundary the search stops only at a renderable node or at the end of the siblings, and
     * returns null in the second case.
     */
    static DocumentNode findPrevious(DocumentNode node) throws Exception {
        return findNode(node, null, false, false);
    }

    static DocumentNode findNext(DocumentNode node) throws Exception {
        return findNode(node, null, true, false);
    }

    static DocumentNode findNextUntil(DocumentNode node, DocumentNode boundary) throws Exception {
        return findNode(node, boundary, true, false);
    }

    static DocumentNode findPreviousUntil(DocumentNode node, DocumentNode boundary) throws Exception {
        return findNode(node, boundary, false, false);
    }

    /**
     * The only static helper that passes advance as true, as the instance moves do.
     */
    static DocumentNode findNextAndAdvance(DocumentNode node, DocumentNode boundary) throws Exception {
        return findNode(node, boundary, true, true);
    }

    final int getUnitValue() throws Exception {
        return position.getUnitValue();
    }

    // Walks siblings until an end marker is found; returns null when the border node is reached first.
    private static DocumentNode findNode(DocumentNode node, DocumentNode borderNode, boolean searchForNext, boolean advance) throws Exception {
        DocumentNode current;
        for (current = node; current != null; current = (searchForNext) ? (DocumentNode) current.getNextSibling() : (DocumentNode) current.getPrevSibling()) {
            // With advance, every visited node whose alignment is not 0 gets alignment 1,
            // including the node that is returned.
            if (advance && current.getAlignment() != 0)
                current.setAlignment(1);
            // Renderability is tested before the border, so a renderable border node is itself
            // returned. Only a border node that is not renderable ends the search with null.
            if (current.isRenderable())
                break;
            if (current == borderNode)
                return null;
        }
        // Also null when the siblings run out before either test matches.
        return current;
    }
}
