package com.drarorel.tika.asp.words;

/**
 * Story built over a chain of ShapeEntity objects. It keeps one child node per run, in the same order
 * as the runs.
 */
final class StoryRange extends StoryRangeBase {

    private ShapeEntity source;

    StoryRange(ShapeEntity source) {
        super(source.getOwnerDocument());
        this.source = source;
    }

    @Override
    final int getStoryType() {
        return StoryType.TEXTBOX;
    }

    @Override
    final boolean isActive2() {
        return false;
    }

    @Override
    final DocumentPart getFirstChild() {
        return null == getHead() ? null : getHead().getFirstChild();
    }

    @Override
    final void setFirstChild(DocumentPart node) {
        // Unlike the getters, the setters need a head and do not check for null.
        getHead().setFirstChild(node);
    }

    @Override
    final DocumentPart getLastChild() {
        return null == getHead() ? null : getHead().getLastChild();
    }

    @Override
    final void setLastChild(DocumentPart node) {
        getHead().setLastChild(node);
    }

    @Override
    final ContainerNode getHandler(DocumentPart node) {
        // This story never supplies a handler, so any call fails.
        throw new IllegalStateException();
    }

    final ShapeEntity getSource() {
        return this.source;
    }

    /**
     * True when the story flows on from its shape into linked text boxes after it; those boxes
     * have no story range of their own and are laid out through this one.
     */
    final boolean hasContinuation() {
        return this.source.getNextLinked() != null;
    }

    final void updateFromLongs(long[] data) throws Exception {
        int i;
        // Links are rebuilt first so that the node chain has exactly one entry per run before
        // sizes are matched to data by position.
        rebuildLinks();
        DocumentPart part = (getHead()).getFirstChild();
        // Runs and nodes are walked in step along getPrevious(). The loop stops at the shorter of
        // data and the chain, so extra entries on either side are ignored.
        for (i = 0; (i < data.length) && (null != part); i++, part = part.getPrevious()) {
            // the low 32 bits hold the width as float bits
            int newWidth = com.drarorel.tika.asp.words.internal.MathUtil.toInt(Float.intBitsToFloat((int) data[i]));
            // The high 32 bits hold the height in the same float-bit form. For example, 1.0f is
            // stored as 0x3F800000 in its half of the long.
            int newHeight = com.drarorel.tika.asp.words.internal.MathUtil.toInt(com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(data[i]));
            // A node whose size already matches is left alone, so layout is invalidated only when
            // a size really changes.
            if (newWidth != part.getWidth() || newHeight != part.getHeight()) {
                part.setWidth(newWidth);
                part.setHeight(newHeight);
                (part).process(5);
                setActive(false);
            }
        }
        // This runs even when data is empty or no size changed.
        drain(null);
    }

    private void rebuildLinks() throws Exception {
        ShapeEntity run = source;
        run.getRoot();
        ShadingStyleContext current = (ShadingStyleContext) getFirstChild();
        // An empty story gets its first node from the source run, so the walk below always starts
        // on a node.
        if (current == null) {
            getHead().insertNode(null, null, run.getOrCreatePaintInfo(true), false);
            current = (ShadingStyleContext) getFirstChild();
        }
        run.getOrCreatePaintInfo(true);
        while (true) {
            // The new node must end up as current's getPrevious(), because current moves there at
            // the end of this pass.
            if (run.getNextLinked() != null && current.getPrevious() == null) {
                getHead().insertNode(
                        current,
                        null,
                        run.getNextLinked().getOrCreatePaintInfo(true), false);
            } else if (run.getNextLinked() == null) {
                // remove the nodes left past the last run
                while (current.getPrevious() != null) {
                    ((ContainerNode) current.getPrevious()).isEmpty();
                    getHead().removeChild(current.getPrevious());
                }
                return;
            }
            run.getNextLinked().getOrCreatePaintInfo(true);
            run = run.getNextLinked();
            current = (ShadingStyleContext) current.getPrevious();
        }
    }

    final StoryRange cloneFrom(ShapeEntity run) throws Exception {
        run.getStoryRange(false);
        StoryRange copy = run.getStoryRange(true);
        NodeUtils.copyStory(this, copy);
        return copy;
    }

}
