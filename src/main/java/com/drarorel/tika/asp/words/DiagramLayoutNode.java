/*
 * A layout item that can hold other items. It carries a name, description, level and text, keeps a
 * list of child items, is visited as a shape, and reports kind 3. Copying builds a separate tree:
 * the shallow clone takes the scalar fields, then every child is copied into a new list, so the
 * copy and the original can be edited independently.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

// =============================================================================
// Class: DiagramLayoutNode
// =============================================================================

final class DiagramLayoutNode extends DiagramLayoutItem implements Cloneable {

    /** Accept visitor – delegates to {@link LayoutDefVisitor#visitShape(DiagramLayoutNode)}. */
    @Override
    final void accept(LayoutDefVisitor visitor) {
        visitor.visitShape(this);
    }

    /** Returns the node kind. */
    @Override
    final int getKind() {
        // Kind 3 tells this class apart from other items; DiagramVariableList reports 6.
        return 3;
    }

    private String name;

    final String getName() {
        return name;
    }

    final void setName(String value) {
        name = value;
    }

    private String description;

    final String getDescription() {
        return description;
    }

    final void setDescription(String value) {
        description = value;
    }

    /**
     * Starts at 0 until setLevel is called.
     */
    private int level = 0;

    final int getLevel() {
        return level;
    }

    final void setLevel(int value) {
        level = value;
    }

    private String text;

    final String getText() {
        return text;
    }

    final void setText(String value) {
        text = value;
    }

    /*==========================================================================
    //						Composite pattern
    ==========================================================================*/

    private ArrayList<DiagramLayoutItem> children;

    /**
     * Returns the field itself, so callers that add to it change this node. It is null until
     * setChildren is called.
     */
    final ArrayList<DiagramLayoutItem> getChildren() {
        return children;
    }

    /**
     * Stores the given list without copying it; copy() later needs this list to be non-null.
     */
    final void setChildren(ArrayList<DiagramLayoutItem> value) {
        children = value;
    }

    /** Deep clone */
    @Override
    final DiagramLayoutItem copy() {
        DiagramLayoutNode clone = (DiagramLayoutNode) this.memberwiseClone();
        // The shallow clone still shares this object's children list, so a new list is built
        // before adding copies. A null children list throws NullPointerException here.
        clone.children = new ArrayList<DiagramLayoutItem>(this.children.size());
        for (DiagramLayoutItem child : this.children) {
            // Each child is copied through its own copy(), so nested DiagramLayoutNode children are
            // deep-copied recursively and the new tree shares no lists with the original.
            NodeUtils.add(clone.children, child.copy());
        }
        // The clone is a DiagramLayoutNode, returned under the base type to fit the copy()
        // signature.
        return clone;
    }

    /** Shallow clone */
    @Override
    protected final Object memberwiseClone() {
        try {
            // Object.clone copies fields as they are: name, description and text refer to the same
            // strings, and level is copied by value.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
