/*
 * Walks a node range and fires one callback for each newly reached node. The cases are: leaving a
 * composite that contains the range start, entering a composite that does not contain the range
 * end, reaching a composite that does contain it, and reaching a leaf. Subclasses override the
 * empty hooks and may call stop, which ends the loop before the next advance.
 */
package tika.words;

class CompositeWalker extends NodeIterator {
    protected CompositeWalker(NodeRange2 range) {
        super(range, true);
    }

    protected final void walk() throws Exception {
        boolean skipChildren = true;
        this.stopped = false;
        Node last = null;

        while (!this.stopped && this.advance(skipChildren, false)) {
            // last stops a node reported twice in a row from firing twice, and the skipChildren
            // value from the previous step tells advance whether to descend.
            if (last != this.getCurrentNode()) {
                if (this.getCursor().isLeaving()) {
                    if (this.getCurrentNode().isComposite() && NodeUtils.isAncestorOf(this.getRange().getStart().getNode(), this.getCurrentNode()))
                        this.onFieldStart();

                } else if (this.getCurrentNode().isComposite()) {
                    if (!NodeUtils.isAncestorOf(this.getRange().getEnd().getNode(), this.getCurrentNode())) {
                        this.onCompositeStart();
                        skipChildren = false;
                    } else {
                        this.onCompositeEnd();
                        skipChildren = true;
                    }
                } else {
                    this.onLeaf();
                    skipChildren = false;
                }

                last = this.getCurrentNode();
            }
        }

    }

    protected void onFieldStart() throws Exception {
    }

    protected void onCompositeStart() throws Exception {
    }

    protected void onCompositeEnd() throws Exception {
    }

    protected void onLeaf() throws Exception {
    }

    protected final void stop() {
        this.stopped = true;
    }

    private boolean stopped;
}
