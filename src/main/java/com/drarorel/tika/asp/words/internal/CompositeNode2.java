/*
 * Keeps an ordered list of child drawables as the node's content. Adding a child sets its parent
 * to this node, visits pass to each child in list order, and copying clones the node and then
 * rebuilds the child list; a copy made with deep=true holds copies of every child, re-parented to
 * the copy.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public abstract class CompositeNode2 extends Drawable implements Cloneable {
    @Override
    public void accept(ImageUtil f) throws Exception {
        for (Drawable child : children) {
            child.accept(f);
        }
    }

    public final void insertAt(int index, Drawable node) {
        node.setParent(this);
        children.add(index, node);
    }

    /**
     * index advances after each insert, so the nodes keep their iteration order starting at the
     * given position.
     */
    public final <T extends Drawable> void insertAll(int index, Iterable<T> nodes) {
        for (Drawable node : nodes) {
            insertAt(index++, node);
        }
    }

    public final void append(Drawable node) {
        node.setParent(this);
        NodeUtils.add(children, node);
    }

    public final <T extends Drawable> void appendAll(Iterable<T> nodes) {
        for (Drawable node : nodes) {
            append(node);
        }
    }

    public final <T extends Drawable> void appendAll(T[] nodes) {
        for (Drawable node : nodes) {
            append(node);
        }
    }

    public final void removeAt(int index) {
        // Indices outside 0..size-1 are rejected with IllegalArgumentException instead of the
        // list's own exception.
        if (index < 0 || index >= children.size()) {
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: index");
        }
        children.remove(index);
    }

    public final void clear() {
        children.clear();
    }

    public final int indexOf(Drawable node) {
        return children.indexOf(node);
    }

    @Override
    public Drawable copy() {
        return deepCopy(true);
    }

    public final CompositeNode2 deepCopy(boolean deep) {
        CompositeNode2 result = (CompositeNode2) memberwiseClone();
        // clone is shallow, so the copy would share this list; it always gets a new one, which is
        // empty when deep is false.
        result.children = deep ? cloneChildren(result) : new ArrayList<Drawable>();
        return result;
    }

    private ArrayList<Drawable> cloneChildren(CompositeNode2 parent) {
        ArrayList<Drawable> list = new ArrayList<Drawable>();
        for (int index = 0; index < children.size(); index++) {
            Drawable child = children.get(index);
            Drawable copy = child.copy();
            // Each copy is re-parented to the new node instead of pointing at the original.
            copy.setParent(parent);
            list.add(index, copy);
        }
        return list;
    }

    protected Object memberwiseClone() {
        try {
            // Works because the class implements Cloneable; if it did not, clone would throw and
            // the exception would be wrapped in IllegalStateException.
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The list of children itself, in drawing order; changing it changes this node.
     */
    @SuppressWarnings("rawtypes")
    public final ArrayList getShapes() {
        return children;
    }

    public final Drawable getChild(int index) {
        return children.get(index);
    }

    public final int getCount() {
        return children.size();
    }

    private ArrayList<Drawable> children = new ArrayList<Drawable>();
}
