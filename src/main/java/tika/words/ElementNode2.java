/*
 * Holds a node's depth, its Measurer properties and a list of drawing-object children, and
 * produces copies that share neither the properties nor the child list with the original.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class ElementNode2 implements Cloneable {

    final void addChild(DrawingObject e) {
        // Null children are dropped silently rather than stored.
        if (e == null)
            return;

        CollectionUtil.addTo(children, e);
    }

    final ElementNode2 copy() {
        // clone gives a shallow copy first, so the properties and child list still point at this
        // node's objects until they are replaced below.
        ElementNode2 q = (ElementNode2) this.memberwiseClone();

        q.properties = properties.copy();
        // The clone carries over the same list reference, so this is null only when this node's
        // own list is null; each child is then deep-copied into a fresh list.
        if (null != q.children) {
            q.children = new ArrayList<DrawingObject>();
            for (DrawingObject child : children) {
                CollectionUtil.addTo(q.children, child.deepCopy());
            }
        }

        return q;
    }

    final int getDepth() {
        return depth;
    }

    final void setDepth(int depth) {
        this.depth = depth;
    }

    final Measurer getProperties() {
        return properties;
    }

    final ArrayList<DrawingObject> getChildren() {
        return children;
    }

    private ArrayList<DrawingObject> children = new ArrayList<DrawingObject>();

    private int depth = 0;

    private Measurer properties = new Measurer();

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException err) {
            throw new IllegalStateException(err);
        }
    }

}
