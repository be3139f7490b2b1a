package tika.words;

/**
 * Low-level class encapsulating ongoing state of the range cursor.
 */
final class RangeCursorHelper {
    /**
     * Creates document range cursor instance.
     */
    RangeCursorHelper(FieldRange range) {
        this.range = range;
    }

    /**
     * Moves range cursor to the next node in specified direction.
     */
    final boolean tryAdvance(boolean backward) {
        // A range that has content or is empty yields no positions.
        if (range.hasContent() || range.isEmpty()) {
            return false;
        }

        if ((cursor == null)) {
            // On the first call the cursor starts at the range start. That start counts as the
            // first position when the range has more content there.
            cursor = range.getStart().copy();
            if (range.hasMoreAtStart()) {
                return true;
            }
        }

        if (isBlocked()) {
            return false;
        }

        boolean moved;

        // Advance one node forward.
        if (((moved = cursor.moveTo(null, true, true, true, !backward, true)))
                && !isBlocked() && cursor.isAtEndOfLeaf()) {
            // Advance one more node forward.
            moved = cursor.moveTo(null, true, true, true, !backward, true);
        }

        // If failed to move, then return.
        if (!moved) {
            return false;
        }

        // Moved to a node before the range end.
        if (!isBlocked()) {
            return true;
        }

        // At the range end, accept only the end of a composite node.
        if (cursor.isAtEnd() && cursor.getNode().isComposite()) {
            return true;
        }

        return false;
    }

    /**
     * Clears the cursor, so the next move starts from the range start.
     */
    final void reset() {
        // The next tryAdvance begins again from the range start.
        cursor = null;
    }

    /**
     * Returns a value indicating whether the cursor has reached the range end.
     */
    private boolean isBlocked() {
        return range.getEnd().matches(cursor);
    }

    /**
     * Retrieves current node cursor.
     */
    final NodeCursor getCursor() {
        return cursor;
    }

    private FieldRange range;
    private NodeCursor cursor;
}
