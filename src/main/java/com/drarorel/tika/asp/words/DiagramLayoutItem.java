/*
 * The base of the layout item tree: each item passes itself to a LayoutDefVisitor through accept
 * and reports an integer kind. The default copy is a shallow field-by-field clone, and subclasses
 * override copy to go deeper.
 */
package com.drarorel.tika.asp.words;

// =============================================================================
// Class: DiagramLayoutItem
// =============================================================================

abstract class DiagramLayoutItem extends BaseNode implements Cloneable {

    // accept visitor
    abstract void accept(LayoutDefVisitor visitor);

    abstract int getKind();

    /** Clone */
    DiagramLayoutItem copy() {
        return (DiagramLayoutItem) this.memberwiseClone();
    }

    /** Shallow clone */
    protected Object memberwiseClone() {
        try {
            // This class implements Cloneable, so Object.clone is not expected to throw; the catch
            // only turns a checked exception into an unchecked one.
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
