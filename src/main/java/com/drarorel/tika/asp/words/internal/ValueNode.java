package com.drarorel.tika.asp.words.internal;

public class ValueNode extends CompositeNode2 {
    public ValueNode(int index) {
        this.index = index;
    }

    @Override
    public final void accept(ImageUtil v) throws Exception {
        // Children are visited only when visitBlock returns true for this node; false skips the
        // whole subtree.
        if (v.visitBlock(this))
            super.accept(v);
    }

    public final int getIndex() {
        return this.index;
    }

    public final Object getValue() {
        return this.value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    /**
     * Takes this node out of the node that holds it; a node that no node holds stays as it is.
     */
    public final void remove() {
        CompositeNode2 parent = getParent();
        if (parent != null) {
            int index = parent.indexOf(this);
            if (index >= 0)
                parent.removeAt(index);
            setParent(null);
        }
    }

    private int index;

    private Object value;
}
