/*
 * Drives a step-by-step walk over a CursorRange and turns each newly reached node into one of four
 * callbacks that subclasses override. The search inherited from RangeNodeIterator moves the
 * cursor, and walk decides through moveIn whether the next step may descend into the node just
 * handled. Going forward, composites that contain the range end are entered and the others are
 * skipped whole. Going in reverse, only onFieldStart can fire. stop() sets the stopped flag, which
 * the loop checks before every search.
 */
package com.drarorel.tika.asp.words;

/** Walks nested nodes
 * */
class RangeNodeWalker extends RangeNodeIterator {
    /**
     * Read only at the top of the loop in walk, so a stop() call made inside a callback takes
     * effect before the next search.
     */
    private boolean stopped;

    /** Constructs Walker
     *
     * @param range to walk
     * */
    protected RangeNodeWalker(CursorRange range) {
        super(range, true);
    }

    /**
     * Resetting stopped lets the walker run again. stop() from a callback ends the loop after the
     * current step.
     */
    protected final void walk() throws Exception {
        stopped = false;

        // The first search runs with moveIn true. After that, each forward branch sets it from the
        // node it just handled, and in reverse it keeps its last value.
        boolean moveIn = true;
        // Starting from null means the first node reached always fires a callback.
        Node prevNode = null;

        while (!stopped && search(moveIn, false)) {
            // Callbacks fire only when the current node changes.
            if (prevNode != getCurrentNode()) {
                // In reverse, only composites containing the range start node trigger
                // onFieldStart.
                if (getCursor().isReverse()) {
                    if (getCurrentNode().isComposite() &&
                            NodeUtils.isDescendantOf(getRange()
                                    .getStartPosition().getNode(), getCurrentNode())) {
                        onFieldStart();
                    }
                }
                else if (getCurrentNode().isComposite()) {
                    // Going forward, a composite that does not contain the range end node is
                    // exited without descending. Leaves are never descended into.
                    if (!NodeUtils.isDescendantOf(getRange().getEndPosition()
                            .getNode(), getCurrentNode())) {
                        onCompositeExit();
                        // With moveIn false, the next search passes over this composite's children
                        // instead of entering them.
                        moveIn = false;
                    } else {
                        onCompositeEnter();
                        moveIn = true;
                    }
                } else {
                    onLeaf();
                    moveIn = false;
                }

                // Recorded after the callbacks, so a search that leaves the cursor on the same
                // node fires nothing.
                prevNode = getCurrentNode();
            }
        }
    }

    /**
     * The hooks are empty by default. An exception thrown from one leaves walk at once and
     * propagates to its caller.
     */
    protected void onFieldStart() throws Exception {}

    protected void onCompositeExit() throws Exception {}

    protected void onCompositeEnter() throws Exception {}

    protected void onLeaf() throws Exception {}

    protected final void stop() {
        stopped = true;
    }
}
