/*
 * Declares one callback for each kind of shape, so code that walks a region handles each kind
 * without type tests; the empty and closed regions pass no node.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Visitor of the shapes a region is made of: each shape calls back the method of its kind from
 * accept.
 */
public interface ActionHandler
{
    /**
     * The region that contains nothing.
     */
    void onEmpty();

    /**
     * The region that contains everything.
     */
    void onClosed();

    void onCircle(RectangleShape node);

    void onPath(PathShape node);

    /**
     * Two regions combined by a set operation.
     */
    void onCombine(CombinedShape node);
}
