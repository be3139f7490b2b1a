/*
 * Moves character by character over visible-text spans between a start span and an optional end
 * span, keeping the position in a writable ChunkIndex and exposing a read-only view of it. The
 * private walk drives all movement: it follows sibling links forward or backward, skips spans that
 * are not visible text, returns null at a non-visible stop span, and can reset each nonzero run
 * state to 1 along the way. moveNext and movePrevious step the index within a span or jump to the
 * neighbouring visible span. On an empty cursor they start at start, or for a backward move at end
 * or the paragraph's last span.
 */
package tika.words;

final class RangeCursor {
    private SpanEntity start;
    private SpanEntity end;
    private ChunkIndex cursor = new ChunkIndex();
    /**
     * Created once in the constructor and forwarding to cursor, so callers holding it see every
     * later move.
     */
    private ChunkIndex readOnlyCursor;

    RangeCursor(SpanEntity start, SpanEntity end) throws Exception {
        this.start = start;
        this.end = end;
        readOnlyCursor = ChunkIndex.createReadOnly(cursor);
    }

    RangeCursor(RangeCursor other) throws Exception {
        this(other.start, other.end);
        // Copies the other cursor's node and index, so both begin at the same position but then
        // move independently.
        cursor.set(other.currentNode(), other.cursor.getIndex());
    }

    final boolean movePrevious() throws Exception {
        if (cursor.isNull()) {
            return movePreviousSpan();
        }
        // At the first position of the range the cursor stays where it is and false is returned.
        if (canMovePrevious()) {
            return false;
        }
        // At index 0 the cursor jumps to the last unit of the previous visible span, walking back
        // toward start; otherwise it steps one index back.
        if (cursor.getIndex() == 0) {
            cursor.setNodeAtEnd(walk((SpanEntity) currentNode().getPrevSibling(), start, false, true));
            currentNode();
        } else {
            cursor.set(cursor.getNode(), cursor.getIndex() - 1);
        }
        return true;
    }

    public final boolean moveNext() throws Exception {
        if (cursor.isNull()) {
            return startFromBegin();
        }
        // At the last position of the range nothing moves and false is returned.
        if (canMoveNext()) {
            return false;
        }
        // From a span's last unit the cursor goes to index 0 of the next visible span before end;
        // otherwise the index grows by one.
        if (cursor.isAtLast()) {
            cursor.setNodeAtStart(walk((SpanEntity) currentNode().getNextSibling(), end, true, true));
        } else {
            cursor.set(cursor.getNode(), cursor.getIndex() + 1);
        }
        return true;
    }

    final boolean startFromBegin() throws Exception {
        cursor.setNodeAtStart(walk(start, end, true, true));
        return true;
    }

    private boolean movePreviousSpan() throws Exception {
        if (end == null && start.getContainer() != null) {
            SpanEntity owner = (SpanEntity) start.getContainer().getOwner();
        }
        SpanEntity temp = null;
        // Without an end, the backward walk starts at the paragraph's last span and stops at
        // start.
        if (end == null) {
            temp = start.getParagraph().getLastSpan();
        } else {
            temp = end;
        }
        cursor.setNodeAtEnd(walk(temp, start, false, true));
        return true;
    }

    final boolean setPosition(SpanEntity span) throws Exception {
        cursor.setNodeAtStart(walk(span, end, true, true));
        return true;
    }

    final boolean moveNextSpan() throws Exception {
        if (cursor.isNull()) {
            return false;
        }
        // When the current span is end, the cursor is reset and false returned; otherwise the
        // cursor moves to the start of the next visible sibling.
        boolean moved = currentNode() != end;
        if (moved) {
            setPosition((SpanEntity) currentNode().getNextSibling());
        } else {
            cursor.reset();
        }
        return moved;
    }

    final boolean setNode(SpanEntity span) throws Exception {
        // Uses the same walk as setPosition but lands on the last unit of the span it finds.
        cursor.setNodeAtEnd(walk(span, end, true, true));
        return true;
    }

    final boolean seekToIndex(SpanEntity span, int index) throws Exception {
        boolean result = setPosition(span);
        // Lands on the first unit of span, then calls moveNext index times and stops as soon as a
        // step returns false; for example, index 2 needs two successful steps.
        int i = 0;
        while (result && i < index) {
            result = moveNext();
            i++;
        }
        return result;
    }

    final boolean seekToCursor(ChunkIndex charCursor) throws Exception {
        return seekToIndex(charCursor.getNode(), charCursor.getIndex());
    }

    final boolean canMoveNext() throws Exception {
        SpanEntity next = null;
        // Throws IllegalStateException when no span is set.
        checkSpan();
        // Any position before the span's last unit can still advance. At the last unit the range
        // is finished when there is no next sibling, when the current span is end, or when no
        // visible span lies before end.
        if (!cursor.isAtLast()) {
            return false;
        }
        if (currentNode().getNextSibling() == null) {
            return true;
        }
        if (end == currentNode()) {
            return true;
        }
        next = walk((SpanEntity) currentNode().getNextSibling(), end, true, true);
        if (next == null) {
            return true;
        }
        return false;
    }

    final boolean canMovePrevious() throws Exception {
        SpanEntity previous = null;
        checkSpan();
        // Mirrors canMoveNext for index 0, using start as the bound and walking backward.
        if (cursor.getIndex() != 0) {
            return false;
        }
        if (currentNode().getPrevSibling() == null) {
            return true;
        }
        if (start == currentNode()) {
            return true;
        }
        previous = walk((SpanEntity) currentNode().getPrevSibling(), start, false, true);
        if (previous == null) {
            return true;
        }
        return false;
    }

    private void checkSpan() {
        if (cursor.isNull() || cursor.isNull()) {
            throw new IllegalStateException("Current span is not set.");
        }
    }

    final SpanEntity currentNode() throws Exception {
        cursor.getNode().getContext();
        cursor.getNode().getTypeCode();
        cursor.getNode().isSpecialRun();
        return cursor.getNode();
    }

    final int getIndex() {
        return cursor.getIndex();
    }

    final ChunkIndex getReadOnlyIndex() {
        return readOnlyCursor;
    }

    final char getCharacter() throws Exception {
        checkSpan();
        return cursor.getCharacter();
    }

    final boolean isAtLast() throws Exception {
        return cursor.isAtLast();
    }

    final boolean isAtEnd() throws Exception {
        // Without an end span, the paragraph's first span is compared with the current node
        // through StoryTraversal.isSameStory.
        SpanEntity temp = end == null ? start.getParagraph().getFirstSpan() : end;
        return StoryTraversal.isSameStory(temp, currentNode());
    }

    final boolean isEmpty() {
        return cursor.isNull();
    }

    static SpanEntity nextNode(SpanEntity r) throws Exception {
        // The static helpers never reset run state. nextNode and previousNode pass no stop span,
        // so they end only at a visible span or at the end of the sibling chain.
        return walk(r, (SpanEntity) null, true, false);
    }

    static SpanEntity previousNode(SpanEntity r) throws Exception {
        return walk(r, (SpanEntity) null, false, false);
    }

    static SpanEntity findNext(SpanEntity r, SpanEntity r2) throws Exception {
        return walk(r, r2, true, false);
    }

    static SpanEntity findPrevious(SpanEntity r, SpanEntity r2) throws Exception {
        return walk(r, r2, false, false);
    }

    static SpanEntity findNextSkipping(SpanEntity r, SpanEntity r2) throws Exception {
        return walk(r, r2, true, true);
    }

    final int getSpanLength() throws Exception {
        return cursor.getCharCount();
    }

    // Returns the first visible-text span from current in the given direction, or null once stop is passed.
    private static SpanEntity walk(SpanEntity current, SpanEntity stop, boolean forward, boolean resetVisited) throws Exception {
        SpanEntity node = current;
        while (node != null) {
            // With resetVisited, every span examined that has a nonzero run state is set to 1,
            // including the span that is returned.
            if (resetVisited && node.getRunState() != 0) {
                node.setRunState(1);
            }
            // A visible span is returned even when it is the stop span; stop ends the walk only
            // when it is not visible.
            if (node.isVisibleText()) {
                break;
            } else if (node == stop) {
                return null;
            } else {
                if (forward) {
                    node = (SpanEntity) node.getNextSibling();
                } else {
                    node = (SpanEntity) node.getPrevSibling();
                }
            }
        }
        // A null result here means the sibling chain ran out before a visible span was found.
        return node;
    }
}
