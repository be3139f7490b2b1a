package com.drarorel.tika.asp.words;

// =============================================================================
// Class: ShapeBase2
// =============================================================================

abstract class ShapeBase2 extends BaseNode implements Cloneable {

    // accept visitor
    abstract void accept(LayoutDefVisitor visitor);

    abstract int getKind();

    /** Clone */
    ShapeBase2 copy() {
        return (ShapeBase2) this.memberwiseClone();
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
