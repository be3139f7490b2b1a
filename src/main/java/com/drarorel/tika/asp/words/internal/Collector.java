/*
 * Lets a tree node accept a NodeVisitor and be told which node contains it.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A node of a visitable tree: it hands itself to the visitor and knows the node that holds it.
 */
public interface Collector {
    void accept(NodeVisitor visitor);

    void setParent(Collector parent);
}
