/*
 * Finds the box where a run of sibling boxes crosses a bound, laying out each unresolved box on
 * the way. findNode delegates to searchNodes, which walks from the given box through its next
 * siblings and passes each one to adjustNode. adjustNode lays the box out with a LineLayouter or a
 * NodeIndex, both created lazily and kept in fields for later calls. The useLineLayouter flag
 * chooses between them and is set at the start of each search.
 */
package tika.words;

final class NodeResolver
{
    private boolean useLineLayouter;
    private LineLayouter lineLayouter;
    private NodeIndex nodeIndex;

    final BorderBox findNode(final BorderBox box, final int bound) throws Exception {
        final Object[] traceArgs = {box, bound};
        final BorderBox result = searchNodes(box, bound);
        final Object[] resultArgs = {box, result};
        return result;
    }
    
    private BorderBox searchNodes(final BorderBox cursor, final int bound) throws Exception {
        if (cursor != null) {
            cursor.prepare();
        }
        // If neither mode is set, useLineLayouter keeps the value from the previous search.
        if (cursor.getLayoutOptions().isPrimaryMode()) {
            this.useLineLayouter = (cursor.getParentNode().getKind() == 16 || !NodeUtils.isSimple(cursor));
        }
        else if (cursor.getLayoutOptions().isSecondaryMode()) {
            this.useLineLayouter = (cursor.getParentNode().getKind() == 16);
        }
        BorderBox firstResult;
        BorderBox previous = firstResult = null;
        int overflowCount = 0;
        int startLimit = Integer.MAX_VALUE;
        // startLimit comes from the paragraph's maximum extent when the box has an offset and a
        // positive extent. After a laid-out box starts past it, startLimit becomes -1. Each later
        // box that has an offset then copies the previous box's position instead of being laid
        // out.
        if (cursor.getOffset() != Integer.MIN_VALUE && cursor.hasParagraph()) {
            final ParagraphEntity paragraph = cursor.getParagraph();
            if (paragraph != null && paragraph.getMaxExtent() > 0) {
                startLimit = paragraph.getMaxExtent();
            }
        }
        BorderBox current = cursor;
        while (current != null && overflowCount <= 2) {
            // With a tracker present, the search stops at the first box outside the starting box's
            // parent branch and returns the result found so far.
            if (cursor.getContext().getTracker() != null && current != cursor && !((BranchNode)cursor.getParentNode()).contains(current)) {
                final Object[] traceArgs = {current, current.getLabel()};
                return firstResult;
            }
            current.setParentNode(cursor.getParentNode());
            if (startLimit > 0 || current.getOffset() == Integer.MIN_VALUE) {
                current = this.adjustNode(current);
                if (current == null) {
                    break;
                }
                if (current.getStart() > startLimit) {
                    startLimit = -1;
                }
            }
            else {
                // past the limit: take over the previous box's position instead of laying out again
                current.setPosition(previous.getPosition());
                current.setPinned(true);
                previous = current;
            }
            // firstResult is updated only until the first overflow, so it holds the first box
            // whose start plus offset exceeds bound. If no box does, it holds the last box
            // reached.
            if (overflowCount <= 0) {
                firstResult = current;
            }
            // Once counting starts, every later box adds one. Overflow boxes count 1, 2 and 3, so
            // two more boxes get laid out after the first one, then the loop ends.
            if (overflowCount > 0 || current.getStart() + current.getOffset() > bound) {
                ++overflowCount;
            }
            // A break character at the end of a box's last run ends the search after that box.
            if (CharKindTable.isBreak(current.getLastRun(true, true).getCharCode())) {
                break;
            }
            previous = current;
            current = (BorderBox)current.getNextSibling();
        }
        return firstResult;
    }
    
    private BorderBox adjustNode(final BorderBox borderBox) throws Exception {
        if (borderBox.isResolved()) {
            return borderBox;
        }
        // The position is compared afterwards only if start and extent were both set. Otherwise
        // MIN_VALUE stands in and will usually differ.
        final int oldPosition = (borderBox.getStart() != Integer.MIN_VALUE && borderBox.getExtent() != Integer.MIN_VALUE) ? borderBox.getPosition() : Integer.MIN_VALUE;
        final BorderBox owner = borderBox.getOwner();
        final SpanEntity spanEntity = (SpanEntity)owner.getEntity();
        if (this.useLineLayouter) {
            if (this.lineLayouter == null) {
                this.lineLayouter = new LineLayouter();
            }
            this.lineLayouter.layout(borderBox);
        }
        else {
            if (this.nodeIndex == null) {
                this.nodeIndex = new NodeIndex();
            }
            this.nodeIndex.update(borderBox, Integer.MIN_VALUE);
        }
        // A failed prepare returns null, which makes searchNodes stop.
        if (!borderBox.prepare()) {
            return null;
        }
        final BorderBox newOwner = borderBox.getOwner();
        final boolean changed = borderBox.getPosition() != oldPosition || spanEntity != (SpanEntity)newOwner.getEntity();
        // Action 3 is applied to the next active cursor after the owner only when the position or
        // the owner's span entity has changed.
        if (changed) {
            final Cursor cursor;
            if ((cursor = ((BranchNode)newOwner.getParentNode()).findNext(newOwner)) != null && cursor.isActive()) {
                cursor.applyAction(3);
            }
        }
        return newOwner;
    }
}
