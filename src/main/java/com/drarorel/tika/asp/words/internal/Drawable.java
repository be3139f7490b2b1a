/*
 * Base class of the drawing-tree nodes: subclasses supply visitor dispatch and copying, and the
 * parent link is kept here. setParent only stores the reference; it does not add the node to that
 * composite's children.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A node of the drawing tree that the renderers and exporters walk: shapes, text runs and the
 * canvases that group them.
 */
public abstract class Drawable {
    /**
     * Calls the visitor method of this node's kind.
     */
    public abstract void accept(ImageUtil visitor) throws Exception;

    /**
     * A copy of this node that shares no mutable state with it.
     */
    public abstract Drawable copy();

    /**
     * The composite that holds this node, or null for a root or a detached node.
     */
    public final CompositeNode2 getParent() {
        return parent;
    }

    public final void setParent(CompositeNode2 parent) {
        this.parent = parent;
    }

    private CompositeNode2 parent;
}
