/*
 * Layout-definition item of kind 0 that holds a type, a subtype and an ordered map of string
 * attributes, and hands itself to a LayoutDefVisitor. Type and subtype start at 0 and change only
 * through their setters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.OrderedMap;

/**
 * 节点
 */
final class DiagramAlgorithm extends DiagramLayoutItem {
    @Override
    final void accept(LayoutDefVisitor visitor) {
        // Dispatch goes to visitTable as it stands.
        visitor.visitTable(this);
    }

    @Override
    final int getKind() {
        // Kind 0 identifies this subclass.
        return 0;
    }

    final int getType() {
        return this.type;
    }

    final void setType(int value) {
        this.type = value;
    }

    private int type;

    final int getSubtype() {
        return this.subtype;
    }

    final void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    private int subtype;

    /**
     * This returns the live map, so callers modify this element's attributes directly.
     */
    final OrderedMap<String> getAttributes() {
        return this.attributes;
    }

    /**
     * Created with the instance and never replaced, so every caller of getAttributes sees the same
     * map.
     */
    private OrderedMap<String> attributes = new OrderedMap<String>();
}
