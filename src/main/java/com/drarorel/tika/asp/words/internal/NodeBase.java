package com.drarorel.tika.asp.words.internal;

/**
 * Growable list base of the typed internal lists (NodeList, NodeListGroup, RedBlackTree,
 * ScanRegionList, TileRegionList): a plain array list that the subclasses only fix to an
 * element type.
 */
class NodeBase<T> extends java.util.ArrayList<T>
{
    /** An empty list with the default capacity. */
    NodeBase()
    {
        super();
    }

    /** An empty list that can take capacity elements before it grows. */
    NodeBase(int capacity)
    {
        super(capacity);
    }
}
