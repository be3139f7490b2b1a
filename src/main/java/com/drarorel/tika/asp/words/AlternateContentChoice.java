/*
 * Holds a composite node paired with a name as a complex attribute that is never inherited, with a
 * hash built from the node's class and the name, and a deep clone that copies the node subtree.
 */
package com.drarorel.tika.asp.words;

final class AlternateContentChoice
        implements ComplexAttributeHolder, Cloneable {

    private CompositeNode node;
    private String name;

    @Override
    public final int hashCode() {
        // Hashes the node's runtime class rather than the node itself, so two choices with
        // same-class nodes and equal names hash alike.
        int nodeHash = node != null ? node.getClass().hashCode() : 0;
        int nameHash = name != null ? name.hashCode() : 0;
        return (nodeHash * 397) ^ nameHash;
    }

    @Override
    public final boolean isInheritedComplexAttr() {
        return false;
    }

    @Override
    public final ComplexAttributeHolder deepCloneComplexAttr() {
        AlternateContentChoice clone =
                (AlternateContentChoice) memberwiseClone();

        // Object.clone copies fields shallowly, so the node is replaced with a deep copy to keep
        // the clone's subtree independent; the immutable name string is shared.
        clone.node = node != null
                ? (CompositeNode) node.deepClone(true)
                : null;

        return clone;
    }

    final CompositeNode getNode() {
        return node;
    }

    final void setNode(CompositeNode node) {
        this.node = node;
    }

    final void setName(String name) {
        this.name = name;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
