/*
 * Holds a position inside a span: a SpanEntity plus an index into it. A splittable span is
 * addressed per character, and any other span counts as a single unit. An instance made by
 * createReadOnly has a parent and forwards getNode and getIndex to it, so it always reports the
 * parent's current position, while every setter throws through checkWritable. reset clears the
 * node and sets the index to Integer.MIN_VALUE, and isNull treats a null node as an empty
 * position.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class ChunkIndex {
    private SpanEntity node;
    private int index;
    /**
     * When non-null, this instance is a read-only view: reads come from parent and every write
     * throws.
     */
    private ChunkIndex parent;

    ChunkIndex() throws Exception {
        reset();
    }

    ChunkIndex(SpanEntity node, int index) throws Exception {
        set(node, index);
    }

    final SpanEntity getNode() {
        // A read-only view returns the parent's fields and never its own.
        return parent == null ? node : parent.node;
    }

    final int getIndex() {
        return parent == null ? index : parent.index;
    }

    final void set(SpanEntity node, int index) throws Exception {
        setNode(node);
        setIndex(index);
    }

    final void setNodeAtEnd(SpanEntity node) throws Exception {
        // Puts the index on the last unit of the node. A 5-character splittable span gets index 4;
        // a non-splittable or empty span gets 0 through Math.max. The node must be non-null,
        // because getLength dereferences it.
        setNode(node);
        setIndex(Math.max(0, getLength(getNode()) - 1));
    }

    final void setNodeAtStart(SpanEntity node) throws Exception {
        setNode(node);
        setIndex(0);
    }

    final void reset() throws Exception {
        setNode((SpanEntity) null);
        setIndex(Integer.MIN_VALUE);
    }

    final boolean isNull() {
        if (getNode() == null) {
            return true;
        }
        return false;
    }

    final boolean isAtLast() throws Exception {
        // Once a node is set, the cursor is at the last unit when the index reaches length - 1,
        // for example index 4 of a 5-character splittable span, or index 0 of a non-splittable
        // span.
        if (isNull() || getIndex() < getLength(getNode()) - 1) {
            return false;
        }
        return true;
    }

    private static int getLength(SpanEntity node) throws Exception {
        // Splittable spans count their characters; any other span counts as one unit.
        if (node.isSplittable()) {
            return node.getTextLength();
        }
        return 1;
    }

    final int getCharCount() throws Exception {
        // Spans of length one or less report their whole width; longer spans report the node's
        // offset at the current index.
        if (getLength(getNode()) <= 1) {
            return getNode().getWidth();
        }
        return getNode().getOffsetAt(getIndex());
    }

    final char getCharacter() throws Exception {
        return getNode().charAt4(getIndex());
    }

    final boolean samePosition(ChunkIndex other) {
        // A null argument never matches. Otherwise two positions match when they hold the same
        // node object and the same index, so a read-only view equals its parent.
        if (CollectionUtil.sameRef(null, other)) {
            return false;
        }
        if (CollectionUtil.sameRef(this, other)) {
            return true;
        }
        if (getNode() == other.getNode() && getIndex() == other.getIndex()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        return samePosition(CollectionUtil.castTo(obj, ChunkIndex.class));
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    // The returned instance mirrors the given one and cannot be modified itself.
    static ChunkIndex createReadOnly(ChunkIndex parent) throws Exception {
        // The new instance is reset while it is still writable; parent is assigned afterwards,
        // because reset would throw once parent is set.
        ChunkIndex cursor = new ChunkIndex();
        cursor.parent = parent;
        return cursor;
    }

    private void checkWritable() throws Exception {
        if (parent != null) {
            throw new Exception("ChunkIndex, instance is read-only");
        }
    }

    private void setNode(SpanEntity node) throws Exception {
        checkWritable();
        this.node = node;
    }

    private void setIndex(int index) throws Exception {
        checkWritable();
        this.index = index;
    }
}
