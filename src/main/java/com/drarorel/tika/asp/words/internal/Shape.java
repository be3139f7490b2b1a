/*
 * Lets a caller replace a scoped node's geometry and transform after it is built.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A drawing node with a path data and a transform that can both be replaced.
 */
public interface Shape extends ScopedNode {
    void setPathData(Path pathData);

    void setTransform(Transform transform);
}
