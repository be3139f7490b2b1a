package com.drarorel.tika.asp.words.internal;

/**
 * A drawing node that opens a scope for what it holds: its transform maps its coordinates to its
 * parent's, and its path data, when set, adds its own bounds to the scope.
 */
public interface ScopedNode {
    /**
     * The transform of this node, or null for none.
     */
    Transform getTransform();

    /**
     * The path data of this node, or null for none.
     */
    Path getPathData();
}
